/*
 * Payload for one service added to the Kong gateway: id, name, type, publisher id, name and
 * organisation, unit and URL. The publisher fields use snake_case in both field and accessor
 * names, so JSON built from the getters keeps keys such as publish_userid.
 */
package com.garralin.rescenter.resgateway.bean;

/**
 * kong网关引擎添加的服务信息, 与 token 同发往 garralin-token-auth, 以 handleType 区分
 */
public class KongResServiceBean {
    /**
     * Final, with a getter and no setter, so every instance built here reports "service".
     */
    private final String handleType = "service";

    private String id;
    private String resname;
    private String restype;
    private Long publish_userid;
    private String publish_username;
    private String publish_userorg;
    /**
     * Primitive int, so an unset unit reads 0.
     */
    private int unit;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResname() {
        return resname;
    }

    public void setResname(String resname) {
        this.resname = resname;
    }

    public String getRestype() {
        return restype;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public Long getPublish_userid() {
        return publish_userid;
    }

    public void setPublish_userid(Long publish_userid) {
        this.publish_userid = publish_userid;
    }

    public String getPublish_username() {
        return publish_username;
    }

    public void setPublish_username(String publish_username) {
        this.publish_username = publish_username;
    }

    public String getPublish_userorg() {
        return publish_userorg;
    }

    public void setPublish_userorg(String publish_userorg) {
        this.publish_userorg = publish_userorg;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHandleType() {
        return handleType;
    }
}
