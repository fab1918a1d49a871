/*
 * JPA entity for TBRES_CATALOG: one resource catalog with its name, visibility status, sort
 * position and create and update times. It holds only mapped fields and plain accessors, and
 * catalog nodes refer to it by id through their catalogId.
 */
package com.garralin.rescenter.rescatalog.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 资源目录
 */
@Entity
@Table(name = "TBRES_CATALOG")
public class TbresCatalog {
    /**
     * Hibernate's uuid strategy fills this string key when a new catalog is persisted with a null
     * id.
     */
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    protected String id;
    @Column(name = "F_NAME")
    protected String name;
    //1 可见
    @Column(name = "F_STATUS")
    protected Integer status;
    @Column(name = "F_SORT")
    protected Integer sort;
    /**
     * Jackson writes it as yyyy-MM-dd HH:mm:ss in GMT+8; the annotation shapes JSON only and
     * leaves the stored column unchanged.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_CREATE_TIME")
    protected Date createTime;
    /**
     * No annotation here fills it on change, so it holds only what the caller sets.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_UPDATE_TIME")
    protected Date updateTime;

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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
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
