/*
 * Plain, unannotated bean for one application record, together with details of the resource it
 * targets (name, state, type, deletion flag). The fields are protected, so subclasses use them
 * directly, and each one is a nullable reference that stays null until set.
 */
package com.garralin.rescenter.resauth.bean;

import java.util.Date;

/**
 * 申请记录（v_tbres_apply 一行，type 0 利用 1 发布），serviceUrl 为服务地址
 */
public class ApplyMetaBean {
    protected String id;
    protected String resId;
    /**
     * The getter returns the stored Date itself, so changing the returned object changes this
     * bean.
     */
    protected Date applyTime;
    /**
     * Long, the same type as ApplyQueryBean.userid, so it can be passed to a query unchanged.
     */
    protected Long userid;
    protected Integer status;
    protected String msg;
    protected Integer type;
    protected String name;
    /**
     * Separate from status; setting one never changes the other.
     */
    protected Integer resStatus;
    protected Integer resType;
    protected Integer isResDel;
    protected String content;
    protected String token;
    protected String referer;
    protected String serviceUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getResStatus() {
        return resStatus;
    }

    public void setResStatus(Integer resStatus) {
        this.resStatus = resStatus;
    }

    public Integer getResType() {
        return resType;
    }

    public void setResType(Integer resType) {
        this.resType = resType;
    }

    public Integer getIsResDel() {
        return isResDel;
    }

    public void setIsResDel(Integer isResDel) {
        this.isResDel = isResDel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }
}
