/*
 * Data holder for a Kong service: name, host, port and protocol. The protocol is typed as the
 * project's ProtocolEnum rather than a free string.
 */
package com.garralin.rescenter.resgateway.model;

import com.garralin.rescenter.resgateway.bean.ProtocolEnum;

public class KongService {
    private String name;
    private String host;
    /**
     * The port is an Integer wrapper, so an unset port stays null instead of defaulting to 0.
     */
    private Integer port;
    private ProtocolEnum protocol;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public ProtocolEnum getProtocol() {
        return protocol;
    }

    public void setProtocol(ProtocolEnum protocol) {
        this.protocol = protocol;
    }
}
