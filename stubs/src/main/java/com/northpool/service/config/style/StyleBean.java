// Stand-in for the map engine's style bean: uuid, name, owning service and style JSON.
package com.northpool.service.config.style;

public class StyleBean {

    private String uuid;
    private String name;
    private String ownServer;
    private String styleJson;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnServer(String ownServer) {
        this.ownServer = ownServer;
    }

    public void setStyleJson(String styleJson) {
        this.styleJson = styleJson;
    }
}
