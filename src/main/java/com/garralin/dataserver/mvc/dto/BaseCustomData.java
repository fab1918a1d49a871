/*
 * Mapped superclass that gives the custom-data entity and its subclasses one set of column
 * mappings, with plain getters and setters over protected fields. It declares no table and no id,
 * so an @Entity subclass such as TbimeCustomData adds both. Subclasses read the fields directly
 * and override some getters, so a getter here may not be what an entity returns.
 */
package com.garralin.dataserver.mvc.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.Type;

/** Columns shared by TBIME_CUSTOM_DATA and the views and beans built on it. */
@MappedSuperclass
public class BaseCustomData {
    @Column(name = "F_NAME")
    protected String name;
    @Column(name = "F_DESCRIPTION")
    protected String description;
    /**
     * Kind of item; DataUploadTask stores its dataType here, vector data by default and region
     * data for region uploads.
     */
    @Column(name = "F_TYPE")
    protected Integer type;
    @Column(name = "F_USERID")
    protected Long userid;
    /**
     * Holds the TbimeCustomData codes 0 processing, 1 completed, 2 failed; a finished upload
     * stores 1.
     */
    @Column(name = "F_STATUS")
    protected Integer status;
    /**
     * Holds 0 local, 1 outside or 2 apply, per the TbimeCustomData constants; uploads store 0.
     */
    @Column(name = "F_SOURCE")
    protected Integer source;
    @Column(name = "F_RES_ID")
    protected String resId;
    @Column(name = "F_TASK_ID")
    protected String taskId;
    @Column(name = "F_CUSTOM_ID")
    protected String customId;
    /**
     * JSON text mapped through a custom Hibernate user type; TbimeCustomData parses it into a
     * VectorTileDataAccessBean for address, user, password, table and view.
     */
    @Column(name = "F_ACCESS")
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType")
    protected String access;
    /**
     * Also JSON text; TbimeCustomData reads its alias entry from it.
     */
    @Column(name = "F_META_DATA")
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType")
    protected String metaData;
    @Column(name = "F_THUMB")
    protected String thumb;
    @Column(name = "F_GEOMETRY_TYPE")
    protected String geometryType;
    @Column(name = "F_GEOMETRY_FIELD")
    protected String geometryField;
    /**
     * SRID of the geometry column, read from geometry_columns after an upload.
     */
    @Column(name = "F_SRID")
    protected Integer srid;
    /**
     * The four bounds are in the units of srid and are filled from the extent by setLevelAndZoom;
     * if any is null, TbimeCustomData.getZoom returns the stored zoom unchanged.
     */
    @Column(name = "F_XMIN")
    protected Double xmin;
    @Column(name = "F_XMAX")
    protected Double xmax;
    @Column(name = "F_YMIN")
    protected Double ymin;
    @Column(name = "F_YMAX")
    protected Double ymax;
    /**
     * WKT point at the middle of the bounds, for example x 100..120 and y 20..40 give POINT(110.0
     * 30.0).
     */
    @Column(name = "F_CENTER")
    protected String center;
    @Column(name = "F_ZOOM")
    protected Integer zoom;
    @Column(name = "F_CREATE_TIME")
    protected Date createTime;
    @Column(name = "F_UPDATE_TIME")
    protected Date updateTime;
    /**
     * For uploads this is d_ followed by a dash-free UUID, and viewName is v_ plus that name.
     */
    @Column(name = "F_TABLE_NAME")
    protected String tableName;
    @Column(name = "F_VIEW_NAME")
    protected String viewName;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Integer getType() { return type; }
    public void setType(Integer type) { this.type = type; }
    public Long getUserid() { return userid; }
    public void setUserid(Long userid) { this.userid = userid; }
    public Integer getStatus() { return status; }
    public void setStatus(Integer status) { this.status = status; }
    public Integer getSource() { return source; }
    public void setSource(Integer source) { this.source = source; }
    public String getResId() { return resId; }
    public void setResId(String resId) { this.resId = resId; }
    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getAccess() { return access; }
    public void setAccess(String access) { this.access = access; }
    public String getMetaData() { return metaData; }
    public void setMetaData(String metaData) { this.metaData = metaData; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getGeometryType() { return geometryType; }
    public void setGeometryType(String geometryType) { this.geometryType = geometryType; }
    public String getGeometryField() { return geometryField; }
    public void setGeometryField(String geometryField) { this.geometryField = geometryField; }
    public Integer getSrid() { return srid; }
    public void setSrid(Integer srid) { this.srid = srid; }
    public Double getXmin() { return xmin; }
    public void setXmin(Double xmin) { this.xmin = xmin; }
    public Double getXmax() { return xmax; }
    public void setXmax(Double xmax) { this.xmax = xmax; }
    public Double getYmin() { return ymin; }
    public void setYmin(Double ymin) { this.ymin = ymin; }
    public Double getYmax() { return ymax; }
    public void setYmax(Double ymax) { this.ymax = ymax; }
    public String getCenter() { return center; }
    public void setCenter(String center) { this.center = center; }
    /**
     * TbimeCustomData overrides this to derive a level from the bounds when no zoom is stored.
     */
    public Integer getZoom() { return zoom; }
    public void setZoom(Integer zoom) { this.zoom = zoom; }
    /**
     * Returns the stored Date object itself, so a caller that mutates it changes the entity.
     */
    public Date getCreateTime() { return createTime; }
    public void setCreateTime(Date createTime) { this.createTime = createTime; }
    public Date getUpdateTime() { return updateTime; }
    public void setUpdateTime(Date updateTime) { this.updateTime = updateTime; }
    /**
     * TbimeCustomData overrides this and getViewName to fall back to the access JSON when the
     * field is null; code reading the field directly skips that fallback.
     */
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getViewName() { return viewName; }
    public void setViewName(String viewName) { this.viewName = viewName; }
}
