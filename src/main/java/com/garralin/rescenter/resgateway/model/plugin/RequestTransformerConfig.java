/*
 * Holds request-transformer plugin settings: an optional http_method and five ReqTrans groups, one
 * per action. An action with nothing to do can be left null. Nothing here checks the values or how
 * they combine.
 */
package com.garralin.rescenter.resgateway.model.plugin;

/**
 * kong-request-transformer 插件配置
 */
public class RequestTransformerConfig {
    public static String NAME = "request-transformer";
    private String http_method;

    /**
     * Each action is null until set. Because setters store the reference, one ReqTrans instance
     * can end up shared by several actions.
     */
    private ReqTrans remove;
    private ReqTrans replace;
    private ReqTrans rename;
    private ReqTrans add;
    private ReqTrans append;

    public String getHttp_method() {
        return http_method;
    }

    public void setHttp_method(String http_method) {
        this.http_method = http_method;
    }

    public ReqTrans getRemove() {
        return remove;
    }

    public void setRemove(ReqTrans remove) {
        this.remove = remove;
    }

    public ReqTrans getReplace() {
        return replace;
    }

    public void setReplace(ReqTrans replace) {
        this.replace = replace;
    }

    public ReqTrans getRename() {
        return rename;
    }

    public void setRename(ReqTrans rename) {
        this.rename = rename;
    }

    public ReqTrans getAdd() {
        return add;
    }

    public void setAdd(ReqTrans add) {
        this.add = add;
    }

    public ReqTrans getAppend() {
        return append;
    }

    public void setAppend(ReqTrans append) {
        this.append = append;
    }
}
