/*
 * Mappings for node, user and creation time, shared by the subscription table entity and its view.
 * As a mapped superclass it has no table of its own, and each subclass declares its own id column.
 */
package com.garralin.rescenter.resfav.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 表 TBRES_SUBSCRIBE 与视图 V_TBRES_SUBSCRIBE 共用的字段
 */
@MappedSuperclass
public abstract class SubscribeFields {
    @Column(name = "F_NODE_ID")
    protected String nodeId;
    @Column(name = "F_USERID")
    protected Long userid;
    /**
     * Jackson writes it as yyyy-MM-dd HH:mm:ss in GMT+8 for both subclasses.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_CREATE_TIME")
    protected Date createTime;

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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
