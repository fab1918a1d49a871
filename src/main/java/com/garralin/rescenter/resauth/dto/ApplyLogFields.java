/*
 * Abstract JPA mapped superclass with the column mappings shared by the TBRES_APPLY_LOG table and
 * the V_TBRES_APPLY_LOG view. Entity subclasses inherit these mappings. The class has no table and
 * no @Id of its own, so each subclass must supply the identifier.
 */
package com.garralin.rescenter.resauth.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 表 TBRES_APPLY_LOG 与视图 V_TBRES_APPLY_LOG 共用的字段
 */
@MappedSuperclass
public abstract class ApplyLogFields {
    @Column(name = "F_APPLY_ID")
    protected String applyId;
    @Column(name = "F_RES_ID")
    protected String resId;
    @Column(name = "F_RES_NAME")
    protected String resName;
    @Column(name = "F_RES_TYPE")
    protected Integer resType;
    @Column(name = "F_USER_NAME")
    protected String userName;
    /**
     * Jackson writes this as "yyyy-MM-dd HH:mm:ss" in GMT+8 whatever the server's zone, so an
     * instant at 00:30 UTC prints as 08:30. The getter returns the stored Date itself, which
     * callers can change.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_APPLY_TIME")
    protected Date applyTime;
    /**
     * Uses the same format and zone as applyTime, and stays null while the column is null.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_APPROVE_TIME")
    protected Date approveTime;
    /**
     * Nullable Integer, so reading it as an int unboxes a null and throws NullPointerException.
     */
    @Column(name = "F_STATUS")
    protected Integer status;
    @Column(name = "F_APPLY_TYPE")
    protected Integer applyType;
    @Column(name = "F_SOURCE")
    protected Integer source;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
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

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public Date getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(Date approveTime) {
        this.approveTime = approveTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getApplyType() {
        return applyType;
    }

    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }
}
