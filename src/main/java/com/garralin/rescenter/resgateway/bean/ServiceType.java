/*
 * Service kinds coded 2001 to 2008; codeOf returns the constant with the given code, or null when
 * none matches, so 2004 gives VTS and 2000 gives null.
 */
package com.garralin.rescenter.resgateway.bean;

/**
 * 服务类型
 */
public enum ServiceType {
    WMTS(2001),
    WMS(2002),
    MAPSERVER(2003),
    VTS(2004),
    SPATIAL(2005),
    WFS(2006),
    REST(2007), URL(2008);

    /**
     * Same number as URL's code, held as a static Integer.
     */
    public static final Integer URL_SERVICE=2008;
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    ServiceType(int code) {
        this.code = code;
    }

    ServiceType() {
    }

    public static ServiceType codeOf(int code){
        for (ServiceType obj: ServiceType.values()){
            if(obj.getCode()==code){
                return obj;
            }
        }
        return null;
    }
}
