/*
 * Read-only list row for publish approvals that reuses every column of PublishApplyFields, which
 * it shares with the writable publish-apply entity. It adds display columns from the view: the
 * resource name and type, the applicant's name and the node's name. The view's VID is the key, and
 * because the class is Immutable, Hibernate ignores changes made through the setters.
 */
package com.garralin.rescenter.resauth.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 视图：发布申请审批列表
 */
@Entity
@Immutable
@Table(name = "V_TBRES_PUBLISH_APPROVE")
public class VTbresPublishApprove extends PublishApplyFields {
    @Id
    @Column(name = "VID")
    protected String id;
    @Column(name = "F_NAME")
    protected String name;
    @Column(name = "F_RES_TYPE")
    protected Integer resType;
    @Column(name = "F_USER_NAME")
    protected String userName;
    @Column(name = "F_NODE_NAME")
    protected String nodeName;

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
}
