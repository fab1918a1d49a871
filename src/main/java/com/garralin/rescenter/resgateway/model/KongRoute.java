/*
 * Data holder describing a Kong route: its name, the arrays of paths, methods, protocols and tags
 * it matches, the strip_path flag, and its owning service as a small key/value map. The array
 * setters take varargs so callers can pass values inline, and the service map is filled one entry
 * at a time.
 */
package com.garralin.rescenter.resgateway.model;

import java.util.HashMap;
import java.util.Map;

public class KongRoute {
    private String name;
    private String[] paths;
    private String[] methods;
    private String[] protocols;
    private String[] tags;
    private boolean strip_path;
    /**
     * The map is created empty for each instance, so setService can add to it without a null
     * check, and getService never returns null.
     */
    private Map<String, String> service = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getPaths() {
        return paths;
    }

    /**
     * Because of varargs, setPaths("/a", "/b") stores a two-element array; the array passed in is
     * kept as it is, not copied.
     */
    public void setPaths(String... paths) {
        this.paths = paths;
    }

    public String[] getMethods() {
        return methods;
    }

    public void setMethods(String... methods) {
        this.methods = methods;
    }

    public String[] getProtocols() {
        return protocols;
    }

    public void setProtocols(String... protocols) {
        this.protocols = protocols;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String... tags) {
        this.tags = tags;
    }

    public boolean isStrip_path() {
        return strip_path;
    }

    public void setStrip_path(boolean strip_path) {
        this.strip_path = strip_path;
    }

    /**
     * 所属 service, 如 {"name": 服务名} 或 {"id": 服务ID}
     */
    public Map<String, String> getService() {
        return service;
    }

    /**
     * This adds or replaces a single entry rather than the whole map, so calling it with "name"
     * and then with "id" leaves both keys set.
     */
    public void setService(String key, String value) {
        service.put(key, value);
    }
}
