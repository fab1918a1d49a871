/*
 * Filter and paging parameters for listing custom services. Each filter is a wrapper type and
 * starts as null; pageIndex starts at 0. Most integer filters take the codes declared as constants
 * on TbimeCustomService.
 */
package com.garralin.rescenter.service.bean.query;

/**
 * 服务列表查询条件
 */
public class BaseServiceQueryBean {
    //缩略图的服务id
    private String id;
    /**
     * 0 LOCAL, 1 OUTSIDE, 2 APPLY.
     */
    private Integer source;
    /**
     * Service type code as in the F_TYPE column, for example 2004.
     */
    private Integer type;
    /**
     * 1 PUBLISH, 2 UN_PUBLISH; 0 matches neither.
     */
    private Integer publishStatus;
    private Integer pageIndex = 0;
    /**
     * Has no default, unlike the 10 in MessageQueryBean, so it stays null until set.
     */
    private Integer rows;
    /**
     * Free-text search string.
     */
    private String keyWord;
    /**
     * 0 PRIVATE, 1 PUBLIC.
     */
    private Integer isPublic;
    /**
     * TbimeCustomService names only AVAILABLE = 1 for this field.
     */
    private Integer status;
    /**
     * 1 SAME_SOURCE, 0 DIFFERENT_SOURCE.
     */
    private Integer isSameSource;
    //1 按样式列出（v_tbime_custom_service_style）
    private Integer listType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(Integer publishStatus) {
        this.publishStatus = publishStatus;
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

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public Integer getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(Integer isPublic) {
        this.isPublic = isPublic;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getIsSameSource() {
        return isSameSource;
    }

    public void setIsSameSource(Integer isSameSource) {
        this.isSameSource = isSameSource;
    }

    public Integer getListType() {
        return listType;
    }

    public void setListType(Integer listType) {
        this.listType = listType;
    }
}
