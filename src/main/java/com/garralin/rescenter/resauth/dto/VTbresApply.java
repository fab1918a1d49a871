/*
 * Read-only entity over a view that lists usage and publish applications in one row shape and
 * tells them apart by the type column. Each row carries the application's resource, user, status,
 * message and time. It also carries resource-side columns such as the name, resource status,
 * resource type and a resource delete flag, next to the application's own delete flag. Because the
 * class is marked Immutable, Hibernate writes no changes back, and the setters only alter the
 * loaded object. Rows are told apart only by VID, and view rows sharing a VID resolve to one
 * entity instance within a persistence context.
 */
package com.garralin.rescenter.resauth.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 视图：利用申请(type 0)与发布申请(type 1)
 */
@Entity
@Immutable
@Table(name = "V_TBRES_APPLY")
public class VTbresApply {
    @Id
    @Column(name = "VID")
    protected String id;
    @Column(name = "F_RES_ID")
    protected String resId;
    /**
     * Formatted in JSON as yyyy-MM-dd HH:mm:ss in GMT+8.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_APPLY_TIME")
    protected Date applyTime;
    @Column(name = "F_USERID")
    protected Long userid;
    @Column(name = "F_STATUS")
    protected Integer status;
    @Column(name = "F_MSG")
    protected String msg;
    /**
     * Distinguishes the two kinds of application merged into this view; filter on it to get only
     * one kind.
     */
    @Column(name = "F_TYPE")
    protected Integer type;
    @Column(name = "F_NAME")
    protected String name;
    @Column(name = "F_RES_STATUS")
    protected Integer resStatus;
    @Column(name = "F_RES_TYPE")
    protected Integer resType;
    /**
     * Mapped separately from isDel at F_IS_DEL, so a filter on one flag does not filter on the
     * other.
     */
    @Column(name = "F_IS_RES_DEL")
    protected Integer isResDel;
    @Column(name = "F_CONTENT")
    protected String content;
    @Column(name = "F_TOKEN")
    protected String token;
    @Column(name = "F_REFERER")
    protected String referer;
    @Column(name = "F_IS_DEL")
    protected Integer isDel;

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

    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }
}
