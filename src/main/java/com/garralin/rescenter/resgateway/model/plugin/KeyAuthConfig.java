/*
 * Holds settings for the key-auth plugin: a key name list seeded with "apikey", and key_in_body,
 * hide_credentials and run_on_preflight flags that all start false. The anonymous value stays null
 * until set.
 */
package com.garralin.rescenter.resgateway.model.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * kong-key-auth 插件配置
 */
public class KeyAuthConfig {
    public static String NAME = "key-auth";
    /**
     * 默认为 apikey
     * The name of the query string parameter to check for the key.
     * 在请求参数中查找该值，有值则进行token校验
     */
    private List<String> key_names;
    private boolean key_in_body = false;
    private boolean hide_credentials = false;

    /**
     * Null unless setAnonymous is called.
     */
    private String anonymous;

    private boolean run_on_preflight = false;

    /**
     * Seeds key_names so that a new config already lists "apikey".
     */
    public KeyAuthConfig() {
        key_names = new ArrayList<>();
        key_names.add("apikey");
    }

    public List<String> getKey_names() {
        return key_names;
    }

    /**
     * Clears the held list in place and refills it. For example, setKey_names("token", "key")
     * leaves ["token", "key"], and calling it with no arguments leaves the list empty.
     */
    public void setKey_names(String... key_names) {
        this.key_names.clear();
        for(String kn : key_names){
            this.key_names.add(kn);
        }
    }

    public boolean isKey_in_body() {
        return key_in_body;
    }

    public void setKey_in_body(boolean key_in_body) {
        this.key_in_body = key_in_body;
    }

    public boolean isHide_credentials() {
        return hide_credentials;
    }

    public void setHide_credentials(boolean hide_credentials) {
        this.hide_credentials = hide_credentials;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isRun_on_preflight() {
        return run_on_preflight;
    }

    public void setRun_on_preflight(boolean run_on_preflight) {
        this.run_on_preflight = run_on_preflight;
    }

    /**
     * Unlike the varargs overload, this stores the caller's list itself, so later varargs calls
     * clear and refill that same list.
     */
    public void setKey_names(List<String> key_names) {
        this.key_names = key_names;
    }
}
