/*
 * Request parameters for searching applications and approval logs. Defaults select the user's own
 * applications, the first page and 10 rows; all other filters start null.
 */
package com.garralin.rescenter.resauth.bean.query;

/**
 * 申请记录及审批日志查询参数（pageIndex 从0开始，startTime/endTime 为毫秒）
 */
public class BaseApplyQueryBean {
    /**
     * queryAll is a boxed Integer, so compare it with equals, because == compares object identity.
     */
    public static final Integer QUERY_USER = 0;//只查当前用户的申请

    protected String name;
    protected Integer status;
    protected Integer type;
    protected Integer resType;
    protected Integer queryAll = QUERY_USER;
    /**
     * Zero-based: with the default 10 rows, pageIndex 3 is the fourth page and starts at item 30.
     */
    protected Integer pageIndex = 0;
    protected Integer rows = 10;
    /**
     * Milliseconds since the epoch, as Date.getTime() returns, so new Date(startTime) turns it
     * back into a Date.
     */
    protected Long startTime;
    protected Long endTime;
    protected Integer source;
    protected String resName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getResType() {
        return resType;
    }

    public void setResType(Integer resType) {
        this.resType = resType;
    }

    public Integer getQueryAll() {
        return queryAll;
    }

    public void setQueryAll(Integer queryAll) {
        this.queryAll = queryAll;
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

    /**
     * Binding an explicit null replaces the default of 10.
     */
    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }
}
