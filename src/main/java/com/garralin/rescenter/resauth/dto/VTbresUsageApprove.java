/*
 * Read-only list row for usage approvals that inherits every per-resource usage column from
 * UsageApplyFields, which it shares with the writable usage-apply entity. It adds the resource
 * name, resource type, a metadata string and the applicant's name from the view. VID is the key,
 * and as an Immutable entity its setter changes are never written back.
 */
package com.garralin.rescenter.resauth.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 视图：利用申请审批列表
 */
@Entity
@Immutable
@Table(name = "V_TBRES_USAGE_APPROVE")
public class VTbresUsageApprove extends UsageApplyFields {
    @Id
    @Column(name = "VID")
    protected String id;
    @Column(name = "F_NAME")
    protected String name;
    @Column(name = "F_RES_TYPE")
    protected Integer resType;
    /**
     * Mapped as plain text; nothing here parses it.
     */
    @Column(name = "F_META_DATA")
    protected String metaData;
    @Column(name = "F_USER_NAME")
    protected String userName;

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

    public Integer getResType() {
        return resType;
    }

    public void setResType(Integer resType) {
        this.resType = resType;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
