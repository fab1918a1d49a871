/*
 * Holds the data list's filters and paging. Paging defaults to the first page of 10 rows, and
 * every filter stays null until bound from the request.
 */
package com.garralin.rescenter.data.bean.query;

/** Filter and paging of the data list, bound from request parameters; pageIndex counts from 0. */
public class BaseDataQueryBean {
    private Long id;
    private Integer source;
    private Integer type;
    private Integer publishStatus;
    /**
     * Zero-based: with 10 rows, pageIndex 2 is the third page and starts at item 20.
     */
    private Integer pageIndex = 0;
    private Integer rows = 10;
    private String keyWord;
    private String geometryTypes;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Integer getSource() { return source; }
    public void setSource(Integer source) { this.source = source; }
    public Integer getType() { return type; }
    public void setType(Integer type) { this.type = type; }
    public Integer getPublishStatus() { return publishStatus; }
    public void setPublishStatus(Integer publishStatus) { this.publishStatus = publishStatus; }
    public Integer getPageIndex() { return pageIndex; }
    /**
     * Binding an explicit null replaces the default, so readers may still see null here.
     */
    public void setPageIndex(Integer pageIndex) { this.pageIndex = pageIndex; }
    public Integer getRows() { return rows; }
    public void setRows(Integer rows) { this.rows = rows; }
    public String getKeyWord() { return keyWord; }
    public void setKeyWord(String keyWord) { this.keyWord = keyWord; }
    public String getGeometryTypes() { return geometryTypes; }
    public void setGeometryTypes(String geometryTypes) { this.geometryTypes = geometryTypes; }
}
