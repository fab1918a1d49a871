package com.garralin.rescenter.resauth.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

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
public class VTbresUsageApplyGroup {
    @Id
    @Column(name = "VID")
    protected String id;
    @Column(name = "F_RES_IDS")
    protected String resIds;
    @Column(name = "F_USERID")
    protected Long userid;
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_APPLY_TIME")
    protected Date applyTime;
    @Column(name = "F_STATUS")
    protected Integer status;
    @Column(name = "F_IS_DEL")
    protected Integer isDel;
    @Column(name = "F_MSG")
    protected String msg;
    @Column(name = "F_REASON")
    protected String reason;
    @Column(name = "F_CONTENT")
    protected String content;
    @Column(name = "F_TOKEN")
    protected String token;
    @Column(name = "F_REFERER")
    protected String referer;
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

    public String getResIds() {
        return resIds;
    }

    public void setResIds(String resIds) {
        this.resIds = resIds;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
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
