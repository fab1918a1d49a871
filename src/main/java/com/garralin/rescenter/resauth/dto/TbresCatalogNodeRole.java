/*
 * JPA entity for one row of TBRES_CATALOG_NODE_ROLE, tying a user id to a catalog node id with
 * separate preview and download grants. Each grant is a nullable Boolean flag paired with a region
 * value. The region is held as a String but mapped through JsonDataUserType, which the class-level
 * TypeDef registers and each field-level Type annotation names by full class. The class holds no
 * logic: every accessor reads or writes its field directly, so any checking of ids, flags or
 * region content falls to the callers.
 */
package com.garralin.rescenter.resauth.dto;

import com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;

/**
 * 资源管理员角色关系
 */
@Entity
@Table(name = "TBRES_CATALOG_NODE_ROLE")
@TypeDef(name = "JsonDataUserType", typeClass = JsonDataUserType.class)
public class TbresCatalogNodeRole {
    /**
     * The String primary key is filled in by Hibernate's uuid generator when the entity is
     * persisted, not by the database.
     */
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name="system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    protected String id;
    //用户ID
    @Column(name = "F_USERID")
    protected Long userid;
    //目录节点ID
    @Column(name = "F_CATALOG_NODE")
    protected String catalogNode;
    //预览权限
    @Column(name = "F_PREVIEW")
    protected Boolean preview;
    //预览级别范围
    @Column(name = "F_PREVIEW_REGION")
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType")
    protected String previewRegion;
    //下载权限
    @Column(name = "F_DOWNLOAD")
    protected Boolean download;
    //下载级别范围
    @Column(name = "F_DOWNLOAD_REGION")
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType")
    protected String downloadRegion;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getCatalogNode() {
        return catalogNode;
    }

    public void setCatalogNode(String catalogNode) {
        this.catalogNode = catalogNode;
    }

    public Boolean getPreview() {
        return preview;
    }

    /**
     * Boolean rather than boolean, so a null value stays distinct from false when stored and read
     * back.
     */
    public void setPreview(Boolean preview) {
        this.preview = preview;
    }

    public String getPreviewRegion() {
        return previewRegion;
    }

    public void setPreviewRegion(String previewRegion) {
        this.previewRegion = previewRegion;
    }

    public Boolean getDownload() {
        return download;
    }

    public void setDownload(Boolean download) {
        this.download = download;
    }

    public String getDownloadRegion() {
        return downloadRegion;
    }

    public void setDownloadRegion(String downloadRegion) {
        this.downloadRegion = downloadRegion;
    }
}
