/*
 * Carries one favourite as listed for a user. FavourateServiceImpl.list fills it from a row of
 * v_tbres_favourate, replaces the stored thumbnail with a request path, and adds a region name
 * from a second query. It is a plain mutable holder with getters and setters and no checks, so any
 * field may be null.
 */
package com.garralin.rescenter.resfav.bean;

import java.util.Date;

public class FavourateMetaBean{
    /**
     * Filled from the view's vid column, not from an f_ prefixed column like the other fields.
     */
    protected String id;
    protected String name;
    protected Long userid;
    /**
     * list uses this key both to build the thumb path and to look up regionStr in tbres_resources.
     */
    protected String resId; // 资源ID 原资源id
    protected Date createTime;
    /**
     * In list these Integer fields are read with ResultSet.getInt, so a SQL NULL arrives as 0,
     * never as null.
     */
    protected Integer status;
    protected Integer type;
    protected Integer resStatus;
    protected Integer isDel;
    /**
     * The value read from f_thumb is overwritten in list by a thumbnail request path that ends in
     * the resource id.
     */
    protected String thumb;
    protected String access; // 访问方式
    protected String metaData; // 元数据
    protected Date updateTime;
    /**
     * Date fields are read with ResultSet.getDate, which yields a java.sql.Date that carries the
     * date part.
     */
    protected Date periodTime;
    protected String insCode;
    protected Integer authType; // 下载授权
    protected Integer previewAble; // 在线预览
    protected String regionCode;
    /**
     * The row mapper in list never sets this field, so it stays null in those results.
     */
    protected Integer publishStatus;
    /**
     * This is not a view column. list fills it after the main query with the joined region name
     * for resId, and leaves it null when the lookup finds no row or an empty name.
     */
    protected String regionStr;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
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

    public Integer getResStatus() {
        return resStatus;
    }

    public void setResStatus(Integer resStatus) {
        this.resStatus = resStatus;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getPeriodTime() {
        return periodTime;
    }

    public void setPeriodTime(Date periodTime) {
        this.periodTime = periodTime;
    }

    public String getInsCode() {
        return insCode;
    }

    public void setInsCode(String insCode) {
        this.insCode = insCode;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public Integer getPreviewAble() {
        return previewAble;
    }

    public void setPreviewAble(Integer previewAble) {
        this.previewAble = previewAble;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public Integer getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(Integer publishStatus) {
        this.publishStatus = publishStatus;
    }

    public String getRegionStr() {
        return regionStr;
    }

    public void setRegionStr(String regionStr) {
        this.regionStr = regionStr;
    }
}
