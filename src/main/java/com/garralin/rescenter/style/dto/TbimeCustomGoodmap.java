/*
 * Maps one shared static map row in TBIME_CUSTOM_GOODMAP through JPA, linking it to a style by
 * mapId and recording a recommend flag, a share time and an author. The id has no generator, so it
 * has to be set before the row is saved.
 */
package com.garralin.rescenter.style.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 分享的静态图；id 由调用方指定
 */
@Entity
@Table(name = "TBIME_CUSTOM_GOODMAP")
public class TbimeCustomGoodmap {
    @Id
    @Column(name = "F_ID")
    protected String id;
    //样式id（tbime_vtile_style.f_id）
    @Column(name = "F_MAPID")
    protected String mapId;
    //是否推荐 1 推荐，0 不推荐
    @Column(name = "F_RECOMMEND")
    protected Integer recommend;
    @Column(name = "F_SHARE_TIME")
    protected Date shareTime;
    /**
     * Free text, and nothing here ties it to a user id.
     */
    @Column(name = "F_AUTHOR")
    protected String author;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public Integer getRecommend() {
        return recommend;
    }

    /**
     * Accepts any Integer, so values other than the documented 1 and 0, or null, are stored as
     * given.
     */
    public void setRecommend(Integer recommend) {
        this.recommend = recommend;
    }

    public Date getShareTime() {
        return shareTime;
    }

    public void setShareTime(Date shareTime) {
        this.shareTime = shareTime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
