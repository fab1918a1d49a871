/*
 * Maps the read-only view V_TBIME_CUSTOM_GOODMAP, which gives the shared map's id, mapid and
 * recommend flag next to style and owner columns such as name, topic, thumbnail and service.
 * @Immutable keeps Hibernate from writing changes back, so the setters only change the in-memory
 * copy. recommend is read as an Integer but set from text, so its getter and setter do not form a
 * standard property pair.
 */
package com.garralin.rescenter.style.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 分享的静态图视图（只读）
 */
@Entity
@Immutable
@Table(name = "V_TBIME_CUSTOM_GOODMAP")
public class VTbimeCustomGoodmap {
    @Id
    @Column(name = "F_ID")
    protected String id;
    @Column(name = "F_MAPID")
    protected String mapid;
    @Column(name = "F_RECOMMEND")
    protected Integer recommend;
    /**
     * The view exposes F_UPDATETIME, not the F_SHARE_TIME column of TbimeCustomGoodmap.
     */
    @Column(name = "F_UPDATETIME")
    protected Date updatetime;
    @Column(name = "F_USERID")
    protected Long userid;
    @Column(name = "F_USERNAME")
    protected String username;
    @Column(name = "F_NAME")
    protected String name;
    /**
     * From F_STYLE_ID and kept apart from mapid, the F_MAPID link column.
     */
    @Column(name = "F_STYLE_ID")
    protected String styleId;
    @Column(name = "F_STATUS")
    protected Integer status;
    @Column(name = "F_TOPIC")
    protected String topic;
    @Column(name = "F_DESCRIPTION")
    protected String description;
    @Column(name = "F_THUMB")
    protected String thumb;
    @Column(name = "F_BELONG_SERVICE")
    protected String belongService;
    @Column(name = "F_TYPE")
    protected Integer type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMapid() {
        return mapid;
    }

    public void setMapid(String mapid) {
        this.mapid = mapid;
    }

    /**
     * Returns the Integer built by setRecommend, or null when it was given null.
     */
    public Integer getRecommend() {
        return recommend;
    }

    /**
     * 列表查询按文本读出
     */
    public void setRecommend(String recommend) {
        // Parses text into the Integer field: "1" becomes 1 and null stays null. Integer.valueOf
        // throws NumberFormatException on text that is not a plain whole number, such as " 1" or
        // "yes". Because the mapping annotations sit on fields, Hibernate fills recommend
        // directly, and this setter only runs when code calls it.
        this.recommend = recommend == null ? null : Integer.valueOf(recommend);
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getBelongService() {
        return belongService;
    }

    public void setBelongService(String belongService) {
        this.belongService = belongService;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
