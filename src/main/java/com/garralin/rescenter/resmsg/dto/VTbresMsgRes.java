/*
 * Read-only JPA mapping of the V_TBRES_MSG_RES view, with message columns plus the resource's name
 * and type and the node's name. @Immutable makes Hibernate ignore changes to loaded instances, and
 * the class has getters only, so its values come solely from the database. Both timestamps
 * serialize as "yyyy-MM-dd HH:mm:ss" in GMT+8.
 */
package com.garralin.rescenter.resmsg.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 视图：消息及其资源、目录节点名称
 */
@Entity
@Immutable
@Table(name = "V_TBRES_MSG_RES")
public class VTbresMsgRes {
    /**
     * F_ID serves as identity, so each id must appear once in the view. Otherwise Hibernate
     * returns the same instance for the duplicate rows.
     */
    @Id
    @Column(name = "F_ID")
    protected String id;
    @Column(name = "F_RES_ID")
    protected String resId;
    @Column(name = "F_USERID")
    protected Long userid;
    @Column(name = "F_MSG")
    protected String msg;
    /**
     * 0 unread, 1 read, as written through TbresMsgPush.setIsRead.
     */
    @Column(name = "F_IS_READ")
    protected Integer isRead;
    @Column(name = "F_APPLY_ID")
    protected String applyId;
    @Column(name = "F_NODE_ID")
    protected String nodeId;
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_CREATE_TIME")
    protected Date createTime;
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_READ_TIME")
    protected Date readTime;
    /**
     * resName, resType and nodeName are view columns absent from TBRES_MSG_PUSH.
     */
    @Column(name = "F_RES_NAME")
    protected String resName;
    @Column(name = "F_RES_TYPE")
    protected Integer resType;
    @Column(name = "F_NODE_NAME")
    protected String nodeName;

    public String getId() {
        return id;
    }

    public String getResId() {
        return resId;
    }

    public Long getUserid() {
        return userid;
    }

    public String getMsg() {
        return msg;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public String getApplyId() {
        return applyId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getReadTime() {
        return readTime;
    }

    public String getResName() {
        return resName;
    }

    public Integer getResType() {
        return resType;
    }

    public String getNodeName() {
        return nodeName;
    }
}
