/*
 * JPA entity for TBRES_CATALOG_RESOURCES_REL, one row per link between a catalog node and a
 * resource, with its creation time. It is filled through the setters or the four-argument
 * constructor, and only its id can be read back.
 */
package com.garralin.rescenter.rescatalog.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 目录节点与资源的关联
 */
@Entity
@Table(name = "TBRES_CATALOG_RESOURCES_REL")
public class TbresCatalogResourcesRel {
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    protected String id;
    @Column(name = "F_NODE_ID")
    protected String nodeId;
    @Column(name = "F_RES_ID")
    protected String resId;
    @Column(name = "F_CREATE_TIME")
    protected Date createTime;

    /**
     * JPA needs this no-argument constructor to create instances when it loads rows.
     */
    public TbresCatalogResourcesRel() {
    }

    /**
     * For a new link, pass null as id so the uuid generator fills it on persist; createTime is
     * stored as given.
     */
    public TbresCatalogResourcesRel(String id, String nodeId, String resId, Date createTime) {
        this.id = id;
        this.nodeId = nodeId;
        this.resId = resId;
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
