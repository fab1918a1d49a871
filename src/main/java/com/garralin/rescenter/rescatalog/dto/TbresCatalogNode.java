/*
 * JPA entity for TBRES_CATALOG_NODE, one node of a catalog tree. Each node points up through pid
 * and also names its catalog through catalogId, so a catalog's tree can be built by grouping that
 * catalog's nodes on pid. metaData is a JSON text column mapped by JsonDataUserType, status marks
 * visibility, and isDel is a soft-delete flag, so a deleted node keeps its row with isDel set to
 * 1.
 */
package com.garralin.rescenter.rescatalog.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;

/**
 * 目录节点；顶层节点的pid为目录id
 */
@Entity
@Table(name = "TBRES_CATALOG_NODE")
@TypeDef(name = "JsonDataUserType", typeClass = JsonDataUserType.class)
public class TbresCatalogNode {
    /**
     * Hibernate's uuid strategy fills this key when a new node is persisted with a null id.
     */
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    protected String id;
    /**
     * Holds a node id below the top level and a catalog id at the top level. Looking this value up
     * among the nodes therefore finds no parent for a top-level node.
     */
    @Column(name = "F_PID")
    protected String pid;
    @Column(name = "F_NAME")
    protected String name;
    @Column(name = "F_KEYWORD")
    protected String keyword;
    @Column(name = "F_LEVEL")
    protected Integer level;
    //1 可见
    @Column(name = "F_STATUS")
    protected Integer status;
    @Column(name = "F_SORT")
    protected Integer sort;
    //NodeMetaData数组
    @Column(name = "F_META_DATA")
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType")
    protected String metaData;
    //0 未删除，1 已删除
    @Column(name = "F_IS_DEL")
    protected Integer isDel;
    /**
     * Lets the nodes of one catalog be selected directly, without following pid links down from
     * the top.
     */
    @Column(name = "F_CATALOG_ID")
    protected String catalogId;
    /**
     * Jackson writes it as yyyy-MM-dd HH:mm:ss in GMT+8; the stored column is unaffected.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_CREATE_TIME")
    protected Date createTime;
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_UPDATE_TIME")
    protected Date updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    /**
     * Returns the raw JSON text, so callers that need the NodeMetaData entries must parse it
     * themselves.
     */
    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public Integer getIsDel() {
        return isDel;
    }

    /**
     * Setting 1 keeps the row but hides the node from V_TBRES_CATALOG_NODE_RESOURCES, which lists
     * only nodes that are not deleted.
     */
    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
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
