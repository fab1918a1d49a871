/*
 * Holds the columns that the usage-apply table entity and the usage-approve view entity both map,
 * so either can be filled or read through the same getters. As a mapped superclass it owns no
 * table, and its fields land in each subclass's table or view. Each row refers to a single
 * resource through resId, while the group fields type keeps several resources in one resIds
 * column. groupId is stored as plain text with no mapped relation, so nothing here keeps it
 * consistent with a group row.
 */
package com.garralin.rescenter.resauth.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 表 TBRES_USAGE_APPLY 与视图 V_TBRES_USAGE_APPROVE 共用的字段
 */
@MappedSuperclass
public abstract class UsageApplyFields {
    @Column(name = "F_RES_ID")
    protected String resId;
    @Column(name = "F_USERID")
    protected Long userid;
    @Column(name = "F_STATUS")
    protected Integer status;
    /**
     * Rendered in JSON as yyyy-MM-dd HH:mm:ss in GMT+8, whatever the server's own zone is.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_APPLY_TIME")
    protected Date applyTime;
    @Column(name = "F_IS_DEL")
    protected Integer isDel;
    @Column(name = "F_CONTENT")
    protected String content;
    @Column(name = "F_MSG")
    protected String msg;
    @Column(name = "F_TOKEN")
    protected String token;
    @Column(name = "F_REFERER")
    protected String referer;
    @Column(name = "F_REASON")
    protected String reason;
    /**
     * Plain string column with no JPA relation, so loading a row does not load any group.
     */
    @Column(name = "F_GROUP_ID")
    protected String groupId;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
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

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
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

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
