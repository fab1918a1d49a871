package com.garralin.rescenter.resmsg.query;

/**
 * 消息列表查询条件
 */
public class MessageQueryBean {
    //0 未读，1 已读，空为全部
    private Integer isRead;
    /**
     * Optional filter; null leaves it unset like the other fields without a default.
     */
    private String nodeId;
    /**
     * Starts at the first page, index 0.
     */
    private Integer pageIndex = 0;
    /**
     * Page size of 10 unless the caller sets another value; setting null removes this default.
     */
    private Integer rows = 10;

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }
}
