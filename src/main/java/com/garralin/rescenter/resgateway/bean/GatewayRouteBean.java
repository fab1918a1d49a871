/*
 * Plain carrier for registering a service with the gateway: service id and name, target URL, its
 * source and type enums, the publishing user's id, name and organisation, a token, the unit code
 * and the mapCustomVTS flag.
 */
package com.garralin.rescenter.resgateway.bean;

/**
 * 网关注册服务所需信息; unit: 1-米, 2-度
 */
public class GatewayRouteBean {
    private String serviceId;
    private String serviceName;
    private String url;
    /**
     * The enum fields stay null when never set.
     */
    private ServiceSource source;
    private ServiceType type;
    private Long userid;
    private String username;
    private String userorg;
    private String token;
    /**
     * Primitive int, so an unset unit reads 0, which matches neither code in the class comment.
     */
    private int unit;
    /**
     * Primitive boolean, false until set.
     */
    private boolean mapCustomVTS;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ServiceSource getSource() {
        return source;
    }

    public void setSource(ServiceSource source) {
        this.source = source;
    }

    public ServiceType getType() {
        return type;
    }

    public void setType(ServiceType type) {
        this.type = type;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserorg() {
        return userorg;
    }

    public void setUserorg(String userorg) {
        this.userorg = userorg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /**
     * Named isMapCustomVTS, so Jackson and bean tools expose the property as mapCustomVTS.
     */
    public boolean isMapCustomVTS() {
        return mapCustomVTS;
    }

    public void setMapCustomVTS(boolean mapCustomVTS) {
        this.mapCustomVTS = mapCustomVTS;
    }
}
