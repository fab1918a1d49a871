/*
 * Read-only view entity that shares ApplyLogFields with the writable log entity. Its VID key comes
 * from the view, and Hibernate writes no changes back.
 */
package com.garralin.rescenter.resauth.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 视图：审批日志
 */
@Entity
@Immutable
@Table(name = "V_TBRES_APPLY_LOG")
public class VTbresApplyLog extends ApplyLogFields {
    @Id
    @Column(name = "VID")
    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
