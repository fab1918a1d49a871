/*
 * Read-only entity over a usage-apply view that exposes only the key, user, delete flag and a type
 * column, so queries on it can select rows by user, delete state and type. It does not extend
 * UsageApplyFields, so those fuller columns are not available here. VID is the key, and Hibernate
 * writes nothing back.
 */
package com.garralin.rescenter.resauth.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 视图：利用申请及资源类型(type)
 */
@Entity
@Immutable
@Table(name = "V_TBRES_USAGE_APPLY")
public class VTbresUsageApply {
    @Id
    @Column(name = "VID")
    protected String id;
    @Column(name = "F_USERID")
    protected Long userid;
    @Column(name = "F_IS_DEL")
    protected Integer isDel;
    @Column(name = "F_TYPE")
    protected Integer type;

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

    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
