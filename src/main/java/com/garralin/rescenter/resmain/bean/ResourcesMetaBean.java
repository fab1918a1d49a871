/*
 * Mutable view model for a resource's detail view and list entries. Besides the resource's own
 * columns, it carries values that differ per request: the region's full name, the current user's
 * application state and token, and whether that user published the resource. Jackson formats the
 * three Date fields as yyyy-MM-dd HH:mm:ss in GMT+8; every other field serialises as a plain bean
 * property.
 */
package com.garralin.rescenter.resmain.bean;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

/**
 * 资源详情及列表项（资源字段加上申请、区划等信息）
 */
public class ResourcesMetaBean {
    private String id;
    private String name;
    private Integer type;
    private Long userid;
    private String sourceId;
    private String thumb;
    private String access;
    /**
     * Metadata is held here as one unparsed string.
     */
    private String metaData;
    /**
     * Jackson writes this Date in GMT+8 whatever the server time zone is, so an instant at 00:30
     * UTC appears as 08:30 on the same day. JSON read into this field is parsed with the same
     * pattern.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date updateTime;
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;
    /**
     * periodTime uses the same pattern and zone as the two dates above.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date periodTime;
    private String insCode;
    private Integer authType;
    private Integer previewAble;
    private Integer status;
    /**
     * Because the accessors are getIsDel and setIsDel, the JSON property is named isDel, and its
     * value is an Integer flag rather than a boolean.
     */
    private Integer isDel;
    private String description;
    /**
     * regionCode holds the code, while regionStr further down holds the full name for display.
     */
    private String regionCode;
    private Integer source;
    //申请次数
    private Integer applyCount;
    private String mapnumIndex;
    /**
     * With getIsSecret and setIsSecret, the bean property is isSecret, and as a wrapper it can be
     * null.
     */
    private Boolean isSecret;
    private String wkt;
    //行政区划全称
    private String regionStr;
    //当前用户的申请状态，999 未申请
    private Integer applyStatus;
    //当前用户申请通过后的token
    private String token;
    //是否当前用户发布
    private Boolean isMine;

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

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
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

    public Date getCreateTime() {
        return createTime;
    }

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

    public void setSource(Integer source) {
        this.source = source;
    }

    /**
     * applyCount is an Integer wrapper and stays null until a caller sets it.
     */
    public Integer getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(Integer applyCount) {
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

    public void setIsSecret(Boolean isSecret) {
        this.isSecret = isSecret;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    public String getRegionStr() {
        return regionStr;
    }

    public void setRegionStr(String regionStr) {
        this.regionStr = regionStr;
    }

    public Integer getApplyStatus() {
        return applyStatus;
    }

    /**
     * Compare this with 999 using equals or intValue: == on two Integer objects compares identity,
     * and 999 lies outside the range of Integer values that are cached.
     */
    public void setApplyStatus(Integer applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getToken() {
        return token;
    }

    /**
     * The token, applyStatus and isMine depend on the current user, so the same resource
     * serialised for two users can carry different values in these fields.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public Boolean getIsMine() {
        return isMine;
    }

    /**
     * This is a Boolean wrapper, so an unset value is null, not false; a check must not unbox it
     * blindly.
     */
    public void setIsMine(Boolean isMine) {
        this.isMine = isMine;
    }
}
