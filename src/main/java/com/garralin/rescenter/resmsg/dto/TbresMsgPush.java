/*
 * JPA entity for one message row in TBRES_MSG_PUSH, tied to a resource, a receiving user, an apply
 * id and a node id. The id is generated on persist. Reads that need resource and node names go
 * through the view entity VTbresMsgRes, which maps the same columns plus names.
 */
package com.garralin.rescenter.resmsg.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 用户消息
 */
@Entity
@Table(name = "TBRES_MSG_PUSH")
public class TbresMsgPush {
    /**
     * Value to store in isRead for a new message; the field comment gives 1 for read.
     */
    public static final Integer UN_READED = 0;

    /**
     * Hibernate's uuid generator assigns the id at persist time when it is null.
     */
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    protected String id;
    @Column(name = "F_RES_ID")
    protected String resId;
    //接收者
    @Column(name = "F_USERID")
    protected Long userid;
    @Column(name = "F_MSG")
    protected String msg;
    //0 未读，1 已读
    @Column(name = "F_IS_READ")
    protected Integer isRead;
    @Column(name = "F_APPLY_ID")
    protected String applyId;
    /**
     * Nothing here fills this automatically, so the caller sets it through setCreateTime before
     * saving.
     */
    @Column(name = "F_CREATE_TIME")
    protected Date createTime;
    @Column(name = "F_NODE_ID")
    protected String nodeId;
    /**
     * No accessor is declared in this class; VTbresMsgRes exposes this column through getReadTime.
     */
    @Column(name = "F_READ_TIME")
    protected Date readTime;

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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Expects 0 or 1 as in the field comment; UN_READED is the 0 value.
     */
    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }
}
