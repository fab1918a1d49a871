/*
 * Read-only entity over V_TBRES_MSG_STATIS giving, per node and user, a count, a total count, the
 * last update time and resource names, keyed by the view's VID column. @Immutable makes Hibernate
 * ignore changes to loaded rows, so the setters only alter the object in memory.
 */
package com.garralin.rescenter.resfav.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 视图：按目录节点和用户统计的消息
 */
@Entity
@Immutable
@Table(name = "V_TBRES_MSG_STATIS")
public class VTbresMsgStatis {
    @Id
    @Column(name = "VID")
    protected String id;
    @Column(name = "F_NODE_ID")
    protected String nodeId;
    /**
     * Has no accessor here, so it is reached only through queries or Specifications on the userid
     * attribute.
     */
    @Column(name = "F_USERID")
    protected Long userid;
    @Column(name = "F_COUNT")
    protected Integer count;
    @Column(name = "F_TOTAL_COUNT")
    protected Integer totalCount;
    /**
     * Jackson writes it as yyyy-MM-dd HH:mm:ss in GMT+8.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_UPDATE_TIME")
    protected Date updateTime;
    /**
     * Text as the view returns it; nothing here splits it into single names.
     */
    @Column(name = "F_RES_NAMES")
    protected String resNames;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getResNames() {
        return resNames;
    }

    public void setResNames(String resNames) {
        this.resNames = resNames;
    }
}
