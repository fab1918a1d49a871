/*
 * Codes for where a service came from; codeOf scans the constants and returns the first with a
 * matching code or null, so 2 gives rescenter and 3 gives null.
 */
package com.garralin.rescenter.resgateway.bean;

/**
 * 服务来源
 */
public enum ServiceSource {
    usercenter(1),
    rescenter(2);

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    ServiceSource(int code) {
        this.code = code;
    }

    ServiceSource() {
    }

    public static ServiceSource codeOf(int code){
        for (ServiceSource obj: ServiceSource.values()){
            if(obj.code==code){
                return obj;
            }
        }
        return null;
    }
}
