/*
 * Read-only list row for usage-apply groups that inherits every group column from
 * UsageApplyGroupFields and adds the applicant's name and a resNames column from the view. VID is
 * the key, and because the class is Immutable, Hibernate writes no changes back.
 */
package com.garralin.rescenter.resauth.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 视图：利用申请组审批列表
 */
@Entity
@Immutable
@Table(name = "V_TBRES_USAGE_APPLY_GROUP")
public class VTbresUsageApplyGroup extends UsageApplyGroupFields {
    @Id
    @Column(name = "VID")
    protected String id;
    @Column(name = "F_USER_NAME")
    protected String userName;
    @Column(name = "F_RES_NAMES")
    protected String resNames;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getResNames() {
        return resNames;
    }

    public void setResNames(String resNames) {
        this.resNames = resNames;
    }
}
