/*
 * Plain carrier linking a service to its token rule: service id, an integer status, a filter
 * string and a list of referers.
 */
package com.garralin.rescenter.resgateway.bean;

import java.util.List;

public class NettyServiceTokenBean {
    private String serviceId;
    private Integer status;
    private String filter;
    private List<String> referer;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public List<String> getReferer() {
        return referer;
    }

    /**
     * Keeps the list reference it is given without copying it, so later changes made by the caller
     * show here.
     */
    public void setReferer(List<String> referer) {
        this.referer = referer;
    }
}
