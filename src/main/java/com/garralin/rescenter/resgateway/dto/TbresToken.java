/*
 * JPA entity for the TBRES_TOKEN table. Each row holds an access token string issued to a user for
 * one service, together with its status, allowed hosts, expiry, region and create and update
 * times. The fields map one-to-one onto columns through plain accessors. The class checks nothing
 * itself, so checks on expiry or host are left to the code that reads it.
 */
package com.garralin.rescenter.resgateway.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 资源访问令牌; host: 限制的ip或域名, 逗号分隔
 */
@Entity
@Table(name = "TBRES_TOKEN")
public class TbresToken {
    /**
     * The string key comes from Hibernate's uuid generator at persist time and is separate from
     * the token value below.
     */
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    private String id;
    /**
     * This holds the token text itself; nothing in this entity enforces that it is unique.
     */
    @Column(name = "F_TOKEN")
    private String token;
    @Column(name = "F_USERID")
    private Long userid;
    @Column(name = "F_SERVICE_ID")
    private String serviceId;
    @Column(name = "F_STATUS")
    private Integer status;
    /**
     * The list is kept as the raw comma-separated text; splitting it and matching a caller against
     * it happen outside this class.
     */
    @Column(name = "F_HOST")
    private String host;
    /**
     * The column is F_EXPRY_DATE, and JPQL or derived queries must name the property exactly as
     * expryDate.
     */
    @Column(name = "F_EXPRY_DATE")
    private Date expryDate;
    @Column(name = "F_REGION_CODE")
    private String regionCode;
    @Column(name = "F_CREATE_TIME")
    private Date createTime;
    /**
     * Neither createTime nor updateTime is stamped automatically here; both are plain columns that
     * the writer sets.
     */
    @Column(name = "F_UPDATE_TIME")
    private Date updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Date getExpryDate() {
        return expryDate;
    }

    public void setExpryDate(Date expryDate) {
        this.expryDate = expryDate;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
