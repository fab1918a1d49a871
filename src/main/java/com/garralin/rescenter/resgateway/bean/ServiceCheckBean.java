/*
 * Plain carrier of what the service checker needs to register one service: its id, name and URL, a
 * serviceType code, and the type code listed in the class comment.
 */
package com.garralin.rescenter.resgateway.bean;

/**
 * 巡检注册信息; type: 1-资源中心资源, 2-个人中心自定义服务
 */
public class ServiceCheckBean {
    private String serviceId;
    private String name;
    private String url;
    private Integer serviceType;
    /**
     * Boxed Integer, so null means unset; values other than the two listed codes pass through
     * unchecked.
     */
    private Integer type;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getServiceType() {
        return serviceType;
    }

    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
