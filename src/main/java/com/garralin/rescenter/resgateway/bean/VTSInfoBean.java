/*
 * Plain holder for a VTS map's service name, style id and layer type; the accessors only store and
 * return values, so layerType is not checked against the listed kinds.
 */
package com.garralin.rescenter.resgateway.bean;

public class VTSInfoBean {
    //地图名称
    private String serviceName;
    //样式名称
    private String styleId;
    //图层类型：SHP,CHART,GOOGLE,TIAN,TIAN_MARK,VTIL,MVTIL
    private String layerType;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getLayerType() {
        return layerType;
    }

    public void setLayerType(String layerType) {
        this.layerType = layerType;
    }
}
