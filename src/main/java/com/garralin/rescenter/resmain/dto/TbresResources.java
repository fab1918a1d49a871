/*
 * Maps one row of TBRES_RESOURCES to a JPA/Hibernate entity and carries Jackson annotations for
 * its JSON form. Hibernate fills id with a generated UUID string on insert. access and metaData
 * hold JSON text through JsonDataUserType, geom and sgeom hold JTS geometries through
 * GeometryType, and wkt is transient so it is never stored. Columns marked updatable=false (type,
 * userid, createTime, source, geom, sgeom, applyCount) are left out of UPDATE statements, so
 * changing them through setters after the first save does not reach the stored row. The integer
 * constants give the codes written to the flag columns.
 */
package com.garralin.rescenter.resmain.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType;
import com.garralin.application.framework.core.orm.serializer.CustomGeometrySerialize;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;
import org.locationtech.jts.geom.Geometry;

/**
 * A new instance starts with status UN_PUBLISHED, and every other field, isDel included, starts
 * null until it is set.
 */
@Entity
@Table(name = "TBRES_RESOURCES")
@TypeDef(name = "JsonDataUserType", typeClass = JsonDataUserType.class)
public class TbresResources {

    /**
     * Codes written to previewAble.
     */
    public final static Integer PREVIEW_ABLE = 1;//可预览
    public final static Integer UN_PREVIEW_ABLE = 0;//不可预览

    /**
     * Codes written to authType: 0 means public access and 1 means access by application.
     */
    public final static Integer PUBLIC_AUTH_TYPE = 0;
    public final static Integer APPLY_AUTH_TYPE = 1;
    /**
     * Codes written to status, whose field starts at UN_PUBLISHED.
     */
    public final static Integer PUBLISHED = 1;//已发布
    public final static Integer UN_PUBLISHED = 0;//未发布
    /**
     * Codes written to isDel.
     */
    public final static Integer DELETED = 1;//已删除
    public final static Integer EXIST = 0;//未删除

    // 0 本地数据入库 1 服务发布 2 资源接入
    public final static Integer SOURCE_LOCAL = 0;
    /**
     * Codes 1 and 2 written to the insert-only source column, next to SOURCE_LOCAL as 0.
     */
    public final static Integer SOURCE_PUBLISH = 1;
    public final static Integer SOURCE_EXTERNAL = 2;

    // 资源类型：默认1，数据资源
    public final static Integer RES_TYPE_DATA = 1;

    // 数据类别：默认1，图形测绘
    public final static Integer RES_TYPE_SERVICE = 1;


    /**
     * 资源ID
     */
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    protected String id;


    /**
     * 资源名称
     */
    @Column(name = "F_NAME")
    protected String name;


    /**
     * 资源分段类型 （第三层分类id）
     */
    @Column(name = "F_TYPE", updatable = false)
    protected Integer type;


    /**
     * 资源发布者
     */
    @Column(name = "F_USERID", updatable = false)
    protected Long userid;


    /**
     * 资源不可变id
     */
    @Column(name = "F_SOURCE_ID")
    protected String sourceId;


    /**
     * 缩略图地址
     */
    @Column(name = "F_THUMB")
    protected String thumb;


    /**
     * 资源的访问地址（JSON格式）
     */
    @Column(name = "F_ACCESS")
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType")
    protected String access;


    /**
     * 资源元数据
     */
    @Column(name = "F_META_DATA")
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType")
    protected String metaData;


    /**
     * 资源修改时间
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_UPDATE_TIME")
    protected Date updateTime;


    /**
     * 创建时间
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_CREATE_TIME", updatable = false)
    protected Date createTime;


    /**
     * 共享期限
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_PERIOD_TIME")
    protected Date periodTime;


    /**
     * 所属机构CODE
     */
    @Column(name = "F_INS_CODE")
    protected String insCode;


    /**
     * 授权方式（无需审核的）：0 公开，1 申请，
     */
    @Column(name = "F_AUTH_TYPE")
    protected Integer authType;


    /**
     * 预览权限 1 可预览，0 不可预览
     */
    @Column(name = "F_PREVIEW_ABLE")
    protected Integer previewAble;

    /**
     * 发布状态 0 未发布，1 已发布
     */
    @Column(name = "F_STATUS")
    protected Integer status = UN_PUBLISHED;

    /**
     * 0 未删除，1 已删除
     */
    @Column(name = "F_IS_DEL")
    protected Integer isDel;

    /**
     * 资源描述
     */
    @Column(name = "F_DESCRIPTION")
    protected String description;

    /**
     * 行政区划
     */
    @Column(name = "F_REGION_CODE")
    protected String regionCode;


    /**
     * 0本地，1发布，2 外部注册
     */
    @Column(name = "F_SOURCE", updatable = false)
    protected Integer source;


    /**
     * 空间范围
     */
    @JsonIgnore
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.GeometryType")
    @Column(name = "F_GEOM", columnDefinition = "Geometry", updatable = false)
    protected Geometry geom;


    /**
     * 简化后的空间范围
     */
    @JsonIgnore
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.GeometryType")
    @Column(name = "F_SGEOM", columnDefinition = "Geometry", updatable = false)
    protected Geometry sgeom;

    /**
     * 资源申请次数
     */
    @Column(name = "f_apply_count", updatable = false)
    protected Long applyCount;

    /**
     * 整理的图幅索引
     */
    @Column(name = "f_mapnum_index")
    protected String mapnumIndex;

    /**
     * 是否是保密图斑
     */
    @Column(name = "f_is_secret")
    protected Boolean isSecret;

    /**
     * wkt
     */
    @Transient
    protected String wkt;


    /**
     * JPA needs a no-argument constructor so it can build instances when loading rows.
     */
    public TbresResources() {
    }

    /**
     * Sets only id, name and type. The other fields keep their defaults: status is UN_PUBLISHED
     * and the rest are null.
     */
    public TbresResources(String id, String name, Integer type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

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

    public Integer getType() {
        return type;
    }

    /**
     * type is insert-only, so a new value reaches the database only when a new entity is first
     * saved.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * access is JSON text kept in a String and mapped to its column through JsonDataUserType.
     */
    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    /**
     * Like access, metaData is JSON text mapped through JsonDataUserType.
     */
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

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * createTime is insert-only, so a value set after the first save stays in memory only.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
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

    public Long getUserid() {
        return userid;
    }

    /**
     * userid is insert-only, so the stored publisher does not change when this is called on a
     * saved entity.
     */
    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public Integer getSource() {
        return source;
    }

    /**
     * source is insert-only and takes one of the SOURCE_LOCAL, SOURCE_PUBLISH or SOURCE_EXTERNAL
     * codes.
     */
    public void setSource(Integer source) {
        this.source = source;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    @JsonSerialize(using = CustomGeometrySerialize.class)
    public Geometry getGeom() {
        return geom;
    }

    /**
     * geom is insert-only, as are sgeom and applyCount, so updating an existing row leaves the
     * stored geometry as it was.
     */
    public void setGeom(Geometry geom) {
        this.geom = geom;
    }

    public Geometry getSgeom() {
        return sgeom;
    }

    public void setSgeom(Geometry sgeom) {
        this.sgeom = sgeom;
    }

    public Long getApplyCount() {
        return applyCount;
    }

    /**
     * applyCount is insert-only, so a count changed here is not written by a later update of this
     * entity.
     */
    public void setApplyCount(Long applyCount) {
        this.applyCount = applyCount;
    }

    public String getMapnumIndex() {
        return mapnumIndex;
    }

    public void setMapnumIndex(String mapnumIndex) {
        this.mapnumIndex = mapnumIndex;
    }

    public Boolean getIsSecret() {
        return isSecret;
    }

    /**
     * isSecret is a Boolean, so it has three states: true, false, and null when it was never set.
     */
    public void setIsSecret(Boolean secret) {
        isSecret = secret;
    }

    @Override
    public String toString() {
        // Null string fields print in quotes, so a missing id gives id='null', while other null
        // fields print as a bare null. Geometries print through their own toString, and isSecret
        // is not included.
        return "TbresResources{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", userid=" + userid +
                ", sourceId='" + sourceId + '\'' +
                ", thumb='" + thumb + '\'' +
                ", access='" + access + '\'' +
                ", metaData='" + metaData + '\'' +
                ", updateTime=" + updateTime +
                ", createTime=" + createTime +
                ", periodTime=" + periodTime +
                ", insCode='" + insCode + '\'' +
                ", authType=" + authType +
                ", previewAble=" + previewAble +
                ", status=" + status +
                ", isDel=" + isDel +
                ", description='" + description + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", source=" + source +
                ", geom=" + geom +
                ", sgeom=" + sgeom +
                ", applyCount=" + applyCount +
                ", mapnumIndex='" + mapnumIndex + '\'' +
                ", wkt='" + wkt + '\'' +
                '}';
    }
}
