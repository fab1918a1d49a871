/*
 * Plain carrier that joins one subscription (id, node, user, creation time) with the node name and
 * message figures: unread count, update time and resource names. Its fields match those of
 * VTbresSubscribe and VTbresMsgStatis, so one bean can be filled from a row of each.
 */
package com.garralin.rescenter.resfav.bean;

import java.util.Date;

/**
 * 订阅及其目录节点的消息统计（count 未读数）
 */
public class SubscribeMetaBean {
    protected String id;
    protected String nodeId;
    protected Long userid;
    protected Date createTime;
    protected String name;
    /**
     * Boxed Integer, so it stays null until a value is set, which keeps it distinct from a real 0.
     */
    protected Integer count;
    protected Date updateTime;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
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
