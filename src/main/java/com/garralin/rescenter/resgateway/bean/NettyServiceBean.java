package com.garralin.rescenter.resgateway.bean;

/**
 * Plain carrier for one service's route: id, unit, public flag, URL, names, the owner's id, name
 * and organisation, an integer type, and a pattern whose meaning depends on routeType.
 */
public class NettyServiceBean {
    /**
     * The constant names are lower case, so name() and default JSON give "url" and "regex".
     */
    public enum RouteType { url, regex }

    private String id;
    /**
     * Text here, unlike the int unit of GatewayRouteBean and KongResServiceBean, so copying
     * between them needs a conversion.
     */
    private String unit;
    /**
     * Boxed Boolean, so it can be null, and unboxing an unset value throws NullPointerException.
     */
    private Boolean isPublic;
    private String url;
    private String name;
    private String serverName;
    private Long userid;
    private String userName;
    private String userOrg;
    private Integer type;
    /**
     * Nothing here checks that a regex pattern compiles.
     */
    private String pattern;
    private RouteType routeType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * getIsPublic over a field isPublic makes Jackson use the property name isPublic.
     */
    public Boolean getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(Boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserOrg() {
        return userOrg;
    }

    public void setUserOrg(String userOrg) {
        this.userOrg = userOrg;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public RouteType getRouteType() {
        return routeType;
    }

    public void setRouteType(RouteType routeType) {
        this.routeType = routeType;
    }
}
