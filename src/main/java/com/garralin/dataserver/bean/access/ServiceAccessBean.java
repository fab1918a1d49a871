/*
 * Mutable bean with a getter and setter for each of a URL, an Integer labelmap and a service name.
 * No field has a default, so a value that was never set reads as null.
 */
package com.garralin.dataserver.bean.access;

/** Access of a service resource. */
public class ServiceAccessBean {
    private String url;
    private Integer labelmap;
    private String serviceName;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public Integer getLabelmap() { return labelmap; }
    public void setLabelmap(Integer labelmap) { this.labelmap = labelmap; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
}
