/*
 * Kong plugin binding that holds a name, the service it applies to and an untyped config object.
 */
package com.garralin.rescenter.resgateway.model.plugin;

/**
 * kong 插件; name 未设置时取配置类的静态字段 NAME
 */
public class Plugin {
    private String name;
    private String service;
    private Object config;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public Object getConfig() {
        return config;
    }

    public void setConfig(Object config) {
        this.config = config;
        // This runs only while name is still null, so an explicit name must be set before
        // setConfig to be kept; a later setName still overrides it.
        if (name == null && config != null) {
            try {
                // It reads a public static NAME field from the config's class. A class without one
                // raises NoSuchFieldException, which is swallowed and leaves name null.
                name = (String) config.getClass().getField("NAME").get(null);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }
}
