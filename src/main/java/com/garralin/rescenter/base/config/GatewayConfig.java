/*
 * Holds the properties under the gateway prefix, which Spring Boot binds through the setters while
 * ignoring unknown keys. type is bound to one of the GatewayType constants. Any property that is
 * absent leaves its field null.
 */
package com.garralin.rescenter.base.config;

import com.garralin.rescenter.base.bean.GatewayType;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(ignoreUnknownFields = true,prefix="gateway")
@Component
public class GatewayConfig {
    private GatewayType type;
    private String adminUrl;
    private String owerHosts;

    public String getAdminUrl() {
        return adminUrl;
    }

    public void setAdminUrl(String adminUrl) {
        this.adminUrl = adminUrl;
    }

    public String getOwerHosts() {
        return owerHosts;
    }

    public void setOwerHosts(String owerHosts) {
        this.owerHosts = owerHosts;
    }

    public GatewayType getType() {
        return type;
    }

    public void setType(GatewayType type) {
        this.type = type;
    }
}
