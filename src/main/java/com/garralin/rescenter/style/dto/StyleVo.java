/*
 * Holds one row of the style center list as a plain mutable bean with no JPA mapping, so all
 * values arrive through the setters. Codes are not typed alike: status and isApply are Integers
 * while source and isOpen are Strings, so a comparison must use the matching type. Every field
 * starts null.
 */
package com.garralin.rescenter.style.dto;

import java.util.Date;

/**
 * 样式中心列表的一行（v_tbime_custom_style）
 */
public class StyleVo {
    private String id;
    private String tableName;
    /**
     * uploadTime is a java.util.Date held by reference, and the getter returns the same object.
     */
    private Date uploadTime;
    /**
     * A Long wrapper, so unboxing a null userid throws NullPointerException.
     */
    private Long userid;
    private String name;
    private Integer status;
    private String topic;
    private String fabstract;
    /**
     * Text, unlike the Integer source in StyleMetaBean and in the style entities, so a code such
     * as 1 is held here as "1".
     */
    private String source;
    private String thumb;
    private String belongser;
    /**
     * isOpen is a String while isApply just below is an Integer, so a caller checks
     * "1".equals(isOpen) but compares isApply with Integer 1.
     */
    private String isOpen;
    private Integer isApply;
    /**
     * styleId is kept next to id as its own value, and the bean does not relate the two.
     */
    private String styleId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Date getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(Date uploadTime) {
        this.uploadTime = uploadTime;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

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

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getFabstract() {
        return fabstract;
    }

    public void setFabstract(String fabstract) {
        this.fabstract = fabstract;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getBelongser() {
        return belongser;
    }

    public void setBelongser(String belongser) {
        this.belongser = belongser;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public Integer getIsApply() {
        return isApply;
    }

    public void setIsApply(Integer isApply) {
        this.isApply = isApply;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }
}
