/*
 * JPA entity for TBRES_FAVOURATE recording that a user favourited a resource, with a generated
 * uuid key, a creation time and a status code.
 */
package com.garralin.rescenter.resfav.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 资源收藏
 */
@Entity
@Table(name = "TBRES_FAVOURATE")
public class TbresFavourate {
    /**
     * Boxed Integer constant, so compare status to it with equals. == compares object identity and
     * is reliable only inside the small Integer cache.
     */
    public static final Integer USEABLE = 1;

    /**
     * Hibernate's uuid strategy fills this key on persist when it is null.
     */
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    protected String id;
    @Column(name = "F_RES_ID")
    protected String resId;
    @Column(name = "F_USERID")
    protected Long userid;
    /**
     * Jackson writes it as yyyy-MM-dd HH:mm:ss in GMT+8; the column is unaffected.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_CREATE_TIME")
    protected Date createTime;
    @Column(name = "F_STATUS")
    protected Integer status;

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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
