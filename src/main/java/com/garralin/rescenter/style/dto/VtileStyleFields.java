/*
 * Declares the style columns shared by the table entity TbimeVtileStyle and the view entity
 * VTbimeCustomStyleInfo, so both map the same F_ column names. As a @MappedSuperclass it has no
 * table of its own, and a column change here changes both mappings at once. The getters and
 * setters only store and return values; no compression, parsing or splitting happens here.
 */
package com.garralin.rescenter.style.dto;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 样式的公共字段，表 TBIME_VTILE_STYLE 与视图 V_TBIME_CUSTOM_STYLEINFO 共用
 */
@MappedSuperclass
public abstract class VtileStyleFields {
    @Column(name = "F_NAME")
    protected String name;
    @Column(name = "F_STYLE_ID")
    protected String styleId;
    @Column(name = "F_VERSION")
    protected String version;
    @Column(name = "F_DESCRIPTION")
    protected String description;
    @Column(name = "F_BELONG_SERVICE")
    protected String belongService;
    //gzip压缩的样式JSON
    @Column(name = "F_STYLECONTENT")
    protected byte[] stylecontent;
    //纹理id，逗号分隔
    @Column(name = "F_TEXTURES")
    protected String textures;
    /**
     * An Integer code; TbimeVtileStyle.DRAFT gives 0 for a draft.
     */
    @Column(name = "F_STATUS")
    protected Integer status;
    @Column(name = "F_ZOOM")
    protected Integer zoom;
    //缩略图 data:image/...;base64,
    @Column(name = "F_THUMB")
    protected String thumb;
    //中心点 WKT
    @Column(name = "F_CENTER")
    protected String center;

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBelongService() {
        return belongService;
    }

    public void setBelongService(String belongService) {
        this.belongService = belongService;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this entity. The
     * bytes are still gzip-compressed and need decompressing before they can be read as JSON.
     */
    public byte[] getStylecontent() {
        return stylecontent;
    }

    /**
     * Keeps the caller's array by reference and does not compress it, so the caller passes bytes
     * that are already gzip-compressed.
     */
    public void setStylecontent(byte[] stylecontent) {
        this.stylecontent = stylecontent;
    }

    public String getTextures() {
        return textures;
    }

    /**
     * Stores the comma-separated string as given, without trimming spaces or dropping empty
     * entries.
     */
    public void setTextures(String textures) {
        this.textures = textures;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getZoom() {
        return zoom;
    }

    public void setZoom(Integer zoom) {
        this.zoom = zoom;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * Stores the whole data URI unchanged. Its base64 part is about four thirds the size of the
     * image bytes.
     */
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getCenter() {
        return center;
    }

    /**
     * Stores the WKT text without parsing it, so an invalid geometry string is accepted here.
     */
    public void setCenter(String center) {
        this.center = center;
    }
}
