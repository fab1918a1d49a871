/*
 * Holds settings for the gateway acl plugin: whitelist and blacklist group arrays, plus a
 * hide_groups_header flag that starts false.
 */
package com.garralin.rescenter.resgateway.model.plugin;

/**
 * kong-acl 插件配置
 */
public class ACLConfig {
    public static String NAME = "acl";
    /**
     * 白名单
     */
    private String[] whitelist;
    /**
     * 黑名单
     */
    private String[] blacklist;

    private boolean hide_groups_header = false;

    public String[] getWhitelist() {
        return whitelist;
    }

    /**
     * The varargs setter stores the array it receives, so later changes to the caller's array show
     * here. Calling it with no arguments stores an empty array, not null.
     */
    public void setWhitelist(String... whitelist) {
        this.whitelist = whitelist;
    }

    public String[] getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(String... blacklist) {
        this.blacklist = blacklist;
    }

    public boolean isHide_groups_header() {
        return hide_groups_header;
    }

    public void setHide_groups_header(boolean hide_groups_header) {
        this.hide_groups_header = hide_groups_header;
    }


}
