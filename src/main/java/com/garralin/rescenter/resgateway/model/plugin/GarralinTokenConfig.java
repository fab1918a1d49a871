/*
 * Config payload for the plugin named in NAME, holding key_name and a list of whitelist entries.
 */
package com.garralin.rescenter.resgateway.model.plugin;

import java.util.List;

/**
 * garralin-token-auth 插件配置
 */
public class GarralinTokenConfig {
    /**
     * Plugin.setConfig reads this public static field by reflection to fill in the plugin name;
     * renaming it or making it non-public breaks that lookup.
     */
    public static String NAME = "garralin-token-auth";

    private String key_name;
    private List<String> whitelist;

    public String getKey_name() {
        return key_name;
    }

    public void setKey_name(String key_name) {
        this.key_name = key_name;
    }

    public List<String> getWhitelist() {
        return whitelist;
    }

    public void setWhitelist(List<String> whitelist) {
        this.whitelist = whitelist;
    }
}
