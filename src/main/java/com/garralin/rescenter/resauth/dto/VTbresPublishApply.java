/*
 * Read-only entity over a publish-apply view that adds a type column and a resource delete flag to
 * each application's resource, user, status and delete-flag columns. It does not extend
 * PublishApplyFields, so its columns are mapped here on their own, and changes to that base class
 * do not reach it. Hibernate treats it as Immutable and writes nothing back, and rows are
 * distinguished only by VID.
 */
package com.garralin.rescenter.resauth.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 视图：发布申请及资源类型(type)、资源删除状态
 */
@Entity
@Immutable
@Table(name = "V_TBRES_PUBLISH_APPLY")
public class VTbresPublishApply {
    @Id
    @Column(name = "VID")
    protected String id;
    @Column(name = "F_RES_ID")
    protected String resId;
    @Column(name = "F_USERID")
    protected Long userid;
    @Column(name = "F_STATUS")
    protected Integer status;
    @Column(name = "F_IS_DEL")
    protected Integer isDel;
    @Column(name = "F_TYPE")
    protected Integer type;
    /**
     * Read from its own column, separate from isDel, so each flag has to be checked on its own.
     */
    @Column(name = "F_IS_RES_DEL")
    protected Integer isResDel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public Integer getIsResDel() {
        return isResDel;
    }

    public void setIsResDel(Integer isResDel) {
        this.isResDel = isResDel;
    }
}
