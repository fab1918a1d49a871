/*
 * Maps one row of TBIME_CUSTOM_SERVICE through JPA, tying each persisted field to an F_ column.
 * The id has no generator, so the caller assigns it. serviceStatus is @Transient, so JPA neither
 * writes nor loads it, and it is null on each freshly loaded instance until code sets it.
 */
package com.garralin.rescenter.style.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 引擎服务登记，与 service.dto.TbimeCustomService 同表；id 由调用方指定
 */
@Entity
@Table(name = "TBIME_CUSTOM_SERVICE")
public class ServiceManager {
    /**
     * No generator is declared, so setId has to run before the entity is saved.
     */
    @Id
    @Column(name = "F_ID")
    protected String id;
    @Column(name = "F_NAME")
    protected String name;
    @Column(name = "F_GRIDBASE")
    protected String gridBase;
    @Column(name = "F_GRIDUNIT")
    protected String gridUnit;
    /**
     * The stored F_STATUS column, separate from serviceStatus; setting one leaves the other
     * unchanged.
     */
    @Column(name = "F_STATUS")
    protected Integer status;
    /**
     * A java.util.Date held by reference, and the getter returns that same object.
     */
    @Column(name = "F_CREATE_TIME")
    protected Date createTime;
    @Column(name = "F_ALIAS")
    protected String alias;
    /**
     * Longitude and latitude are strings, so no numeric format or range is checked here.
     */
    @Column(name = "F_LON")
    protected String lon;
    @Column(name = "F_LAT")
    protected String lat;
    //服务状态，仅在内存中设置
    @Transient
    protected Integer serviceStatus;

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

    public String getGridBase() {
        return gridBase;
    }

    public void setGridBase(String gridBase) {
        this.gridBase = gridBase;
    }

    public String getGridUnit() {
        return gridUnit;
    }

    public void setGridUnit(String gridUnit) {
        this.gridUnit = gridUnit;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public Integer getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(Integer serviceStatus) {
        this.serviceStatus = serviceStatus;
    }
}
