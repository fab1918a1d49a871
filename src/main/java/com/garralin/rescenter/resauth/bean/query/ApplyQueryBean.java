/*
 * Query parameters for the approval list. Unlike BaseApplyQueryBean, page and rows have no
 * defaults and stay null unless set.
 */
package com.garralin.rescenter.resauth.bean.query;

import java.util.List;

/**
 * 审批列表查询参数（page 从0开始）
 */
public class ApplyQueryBean {
    /**
     * Zero-based: with 10 rows, page 1 is the second page and starts at item 10.
     */
    protected Integer page;
    protected Integer rows;
    protected Integer status;
    /**
     * Stored and returned as the same list reference; null and an empty list are different values
     * here.
     */
    protected List<String> resIds;
    protected Long userid;
    protected Integer isDel;
    protected String groupId;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<String> getResIds() {
        return resIds;
    }

    public void setResIds(List<String> resIds) {
        this.resIds = resIds;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
