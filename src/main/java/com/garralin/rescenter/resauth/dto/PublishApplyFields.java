/*
 * Declares the columns shared by the publish-apply table entity and the publish-approve view
 * entity, so both map the same resource, node, user, status, message, apply time and delete flag
 * fields. As a mapped superclass it has no table of its own, and each subclass adds its own id.
 * Its fields are read from or written to that subclass's table or view. Both subclasses expose the
 * same getters, so code can handle either kind of row through this type.
 */
package com.garralin.rescenter.resauth.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 表 TBRES_PUBLISH_APPLY 与视图 V_TBRES_PUBLISH_APPROVE 共用的字段
 */
@MappedSuperclass
public abstract class PublishApplyFields {
    @Column(name = "F_RES_ID")
    protected String resId;
    @Column(name = "F_NODE_ID")
    protected String nodeId;
    @Column(name = "F_USERID")
    protected Long userid;
    @Column(name = "F_STATUS")
    protected Integer status;
    @Column(name = "F_MSG")
    protected String msg;
    /**
     * Serialized to JSON as yyyy-MM-dd HH:mm:ss in GMT+8, so a Date at 02:00 UTC renders as
     * 10:00:00 of the same day.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_APPLY_TIME")
    protected Date applyTime;
    @Column(name = "F_IS_DEL")
    protected Integer isDel;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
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
}
