/*
 * Shared column mapping for custom services, reused by TbimeCustomService on TBIME_CUSTOM_SERVICE
 * and by the read-only VTbimeCustomService on its view. ServiceMetaBean also inherits it as a
 * plain bean. As a @MappedSuperclass it has no table of its own, so a field changed here changes
 * the mapping of both the table and the view. The extent is kept as four separate doubles beside a
 * WKT center string and an SRID. The flag-like integers use the codes declared on
 * TbimeCustomService.
 */
package com.garralin.rescenter.service.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;

/**
 * 自定义服务的字段，表 TBIME_CUSTOM_SERVICE 与视图 V_TBIME_CUSTOM_SERVICE 共用
 */
@MappedSuperclass
public abstract class CustomServiceFields {
    /**
     * When a TbimeCustomService is persisted with a null id, Hibernate's uuid generator fills it
     * with a 32-digit hex string.
     */
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    protected String id;
    @Column(name = "F_NAME")
    protected String name;
    @Column(name = "F_URL")
    protected String url;
    /**
     * Owner as a Long, the same type as TbresMsgPush.userid; the view adds the matching username.
     */
    @Column(name = "F_USERID")
    protected Long userid;
    //服务类型，如 2004 矢量瓦片服务
    @Column(name = "F_TYPE")
    protected Integer type;
    @Column(name = "F_DESCRIPTION")
    protected String description;
    @Column(name = "F_SERVICE_NAME")
    protected String serviceName;
    /**
     * BaseServiceQueryBean's listType 1 lists services by style.
     */
    @Column(name = "F_STYLE_ID")
    protected String styleId;
    //中心点 WKT
    @Column(name = "F_CENTER")
    protected String center;
    /**
     * Spatial reference code for the extent and center, for example 4326 for WGS 84 longitude and
     * latitude.
     */
    @Column(name = "F_SRID")
    protected Integer srid;
    /**
     * The extent is four plain numbers in the srid's units. A box from longitude 100 to 110 and
     * latitude 20 to 30 in SRID 4326 stores xmin 100, xmax 110, ymin 20 and ymax 30.
     */
    @Column(name = "F_XMIN")
    protected Double xmin;
    @Column(name = "F_XMAX")
    protected Double xmax;
    @Column(name = "F_YMIN")
    protected Double ymin;
    @Column(name = "F_YMAX")
    protected Double ymax;
    @Column(name = "F_ZOOM")
    protected Integer zoom;
    /**
     * 0 NOT_DEFAULT or 1 DEFAULT.
     */
    @Column(name = "F_IS_DEFAULT")
    protected Integer isDefault;
    /**
     * 0 PRIVATE or 1 PUBLIC.
     */
    @Column(name = "F_IS_PUBLIC")
    protected Integer isPublic;
    //发布后的资源id
    @Column(name = "F_RES_ID")
    protected String resId;
    //来源 0 本地，1 外部注册，2 资源中心申请
    @Column(name = "F_SOURCE")
    protected Integer source;
    /**
     * Read together with source: 0 LOCAL, 1 OUTSIDE or 2 APPLY.
     */
    @Column(name = "F_SOURCE_ID")
    protected String sourceId;
    /**
     * AVAILABLE = 1 is the only value named in TbimeCustomService.
     */
    @Column(name = "F_STATUS")
    protected Integer status;
    /**
     * 1 SAME_SOURCE or 0 DIFFERENT_SOURCE.
     */
    @Column(name = "F_IS_SAME_SOURCE")
    protected Integer isSameSource;
    /**
     * LABEL_MAP = 1 is the only named value.
     */
    @Column(name = "F_LABELMAP")
    protected Integer labelmap;
    //缩略图 data:image/...;base64,
    @Column(name = "F_THUMB")
    protected String thumb;
    /**
     * Neither timestamp is filled automatically or given a Jackson format here, so callers set
     * both.
     */
    @Column(name = "F_CREATE_TIME")
    protected Date createTime;
    @Column(name = "F_UPDATE_TIME")
    protected Date updateTime;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getCenter() {
        return center;
    }

    /**
     * Takes WKT text such as POINT(116.4 39.9); it is stored as a string and not parsed.
     */
    public void setCenter(String center) {
        this.center = center;
    }

    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }

    public Double getXmin() {
        return xmin;
    }

    public void setXmin(Double xmin) {
        this.xmin = xmin;
    }

    public Double getXmax() {
        return xmax;
    }

    public void setXmax(Double xmax) {
        this.xmax = xmax;
    }

    public Double getYmin() {
        return ymin;
    }

    public void setYmin(Double ymin) {
        this.ymin = ymin;
    }

    public Double getYmax() {
        return ymax;
    }

    public void setYmax(Double ymax) {
        this.ymax = ymax;
    }

    public Integer getZoom() {
        return zoom;
    }

    public void setZoom(Integer zoom) {
        this.zoom = zoom;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }

    public Integer getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(Integer isPublic) {
        this.isPublic = isPublic;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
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

    public Integer getLabelmap() {
        return labelmap;
    }

    public void setLabelmap(Integer labelmap) {
        this.labelmap = labelmap;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * Keeps the whole data URI as text. Base64 makes the image about a third larger than its
     * bytes, and it loads with every full row.
     */
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
