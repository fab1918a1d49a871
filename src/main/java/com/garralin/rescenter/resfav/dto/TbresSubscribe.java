/*
 * JPA entity for TBRES_SUBSCRIBE, one user's subscription to a catalog node. Node, user and
 * creation time come from SubscribeFields, and this class adds a uuid key generated on persist.
 */
package com.garralin.rescenter.resfav.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 目录节点订阅
 */
@Entity
@Table(name = "TBRES_SUBSCRIBE")
public class TbresSubscribe extends SubscribeFields {
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
