/*
 * Maps one style content row in TBIME_VTILE_STYLE. The shared columns, such as name, compressed
 * content and status, come from VtileStyleFields, and this class adds the id, two script text
 * columns and the create and update times. The id has no generator and matches the
 * TBIME_CUSTOM_STYLEINFO row, so both rows need the same value.
 */
package com.garralin.rescenter.style.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 样式内容；id 由调用方指定，与 TBIME_CUSTOM_STYLEINFO 的行共用
 */
@Entity
@Table(name = "TBIME_VTILE_STYLE")
public class TbimeVtileStyle extends VtileStyleFields {
    /**
     * status：草稿（提交后为1）
     */
    public final static Integer DRAFT = 0;

    @Id
    @Column(name = "F_ID")
    protected String id;
    /**
     * mapstyleJs and labelstyleJs are text columns apart from the inherited stylecontent bytes;
     * setting one leaves the others unchanged.
     */
    @Column(name = "F_MAPSTYLE_JS")
    protected String mapstyleJs;
    @Column(name = "F_LABELSTYLE_JS")
    protected String labelstyleJs;
    /**
     * createtime and updatetime change only through their setters; nothing in this entity fills
     * them on save.
     */
    @Column(name = "F_CREATETIME")
    protected Date createtime;
    @Column(name = "F_UPDATETIME")
    protected Date updatetime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMapstyleJs() {
        return mapstyleJs;
    }

    public void setMapstyleJs(String mapstyleJs) {
        this.mapstyleJs = mapstyleJs;
    }

    public String getLabelstyleJs() {
        return labelstyleJs;
    }

    public void setLabelstyleJs(String labelstyleJs) {
        this.labelstyleJs = labelstyleJs;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }
}
