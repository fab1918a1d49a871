/*
 * Read-only entity over V_TBRES_SUBSCRIBE: the fields of SubscribeFields plus the node name, keyed
 * by the view's VID column instead of the table's F_ID.
 */
package com.garralin.rescenter.resfav.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 视图：订阅及目录节点名称(name)
 */
@Entity
@Immutable
@Table(name = "V_TBRES_SUBSCRIBE")
public class VTbresSubscribe extends SubscribeFields {
    @Id
    @Column(name = "VID")
    protected String id;
    @Column(name = "F_NAME")
    protected String name;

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
}
