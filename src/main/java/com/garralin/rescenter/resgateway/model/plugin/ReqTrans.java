/*
 * Groups headers, querystring and body string arrays, the shape each RequestTransformerConfig
 * action uses. Each varargs setter keeps the caller's array, and unset fields stay null.
 */
package com.garralin.rescenter.resgateway.model.plugin;

/**
 * request-transform 插件中存在多个属性一致的配置，故封装为实体。
 */
public class ReqTrans {
    private String[] headers;
    private String[] querystring;
    private String[] body;

    public String[] getHeaders() {
        return headers;
    }

    public void setHeaders(String... headers) {
        this.headers = headers;
    }

    public String[] getQuerystring() {
        return querystring;
    }

    public void setQuerystring(String... querystring) {
        this.querystring = querystring;
    }

    public String[] getBody() {
        return body;
    }

    public void setBody(String... body) {
        this.body = body;
    }
}
