/*
 * Holds the properties under the sms prefix, which Spring Boot binds through the setters. Keys
 * that match no field are ignored, and any property that is absent leaves its field null.
 */
package com.garralin.rescenter.base.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(ignoreUnknownFields = true,prefix="sms")
@Component
public class SMSConfig{

    private String msgUrl;
    private  String pwd;
    private String servercode;

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getServercode() {
        return servercode;
    }

    public void setServercode(String servercode) {
        this.servercode = servercode;
    }
}
