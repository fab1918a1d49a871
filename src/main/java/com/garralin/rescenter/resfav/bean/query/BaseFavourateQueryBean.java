/*
 * Input for favourite and subscription list queries: a type filter plus paging. It defaults to the
 * first page of 10 rows with no total count.
 */
package com.garralin.rescenter.resfav.bean.query;

/**
 * 收藏、订阅列表查询参数（pageIndex 从0开始）
 */
public class BaseFavourateQueryBean {
    protected Integer type;
    protected Integer pageIndex = 0;
    /**
     * With pageIndex counted from 0, pageIndex 2 and rows 10 cover items 20 through 29.
     */
    protected Integer rows = 10;
    protected Boolean withCount = false;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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

    public Boolean getWithCount() {
        return withCount;
    }

    public void setWithCount(Boolean withCount) {
        this.withCount = withCount;
    }
}
