/*
 * Read-only entity over V_TBRES_CATALOG_NODE_RESOURCES, where each row pairs a resource id with a
 * node id and that node's name. @Immutable makes Hibernate skip updates to loaded rows, and the
 * class has getters only.
 */
package com.garralin.rescenter.rescatalog.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 视图：资源所在的（未删除）目录节点
 */
@Entity
@Immutable
@Table(name = "V_TBRES_CATALOG_NODE_RESOURCES")
public class VTbresCatalogNodeResources {
    //关联id
    @Id
    @Column(name = "F_ID")
    protected String id;
    @Column(name = "F_RES_ID")
    protected String resId;
    /**
     * A resource linked to several nodes appears in several rows, one for each link id.
     */
    @Column(name = "F_NODE_ID")
    protected String nodeId;
    @Column(name = "F_NODE_NAME")
    protected String nodeName;

    public String getId() {
        return id;
    }

    public String getResId() {
        return resId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }
}
