/*
 * Mappings for the extra settings of a checked service, shared by the table entity and its view.
 * Unlike the other mapped superclasses here, it also holds the uuid @Id, so both subclasses key on
 * F_ID. It records which service is checked (id, name, URL, serviceType and the type code), its
 * status and group, and the check settings: frequency, request type, response code, timeout and a
 * mobile number, plus create and update times.
 */
package com.garralin.rescenter.resgateway.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;

/**
 * 服务巡检扩展信息的字段, 表 TBIME_SERVICE_CHECK_EXTRA 与视图 V_TBIME_SERVICE_CHECK_EXTRA 共用; type: 1-资源, 2-自定义服务
 */
@MappedSuperclass
public abstract class ServiceCheckExtraFields {
    /**
     * Hibernate's uuid strategy fills this key when a new row is persisted with a null id.
     */
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    private String id;
    /**
     * The fields are private, so subclasses reach them only through these accessors.
     */
    @Column(name = "F_SERVICE_ID")
    private String serviceId;
    @Column(name = "F_NAME")
    private String name;
    @Column(name = "F_SERVICE_TYPE")
    private Integer serviceType;
    /**
     * Separate from serviceType; the class comment lists its two codes.
     */
    @Column(name = "F_TYPE")
    private Integer type;
    @Column(name = "F_URL")
    private String url;
    @Column(name = "F_STATUS")
    private Integer status;
    @Column(name = "F_GROUP_ID")
    private String groupId;
    @Column(name = "F_FREQUENCY")
    private Integer frequency;
    @Column(name = "F_REQUEST_TYPE")
    private Integer requestType;
    @Column(name = "F_RESPONSE_CODE")
    private Integer responseCode;
    @Column(name = "F_TIMEOUT")
    private Integer timeout;
    @Column(name = "F_MOBILE")
    private String mobile;
    @Column(name = "F_CREATE_TIME")
    private Date createTime;
    /**
     * Nothing in this class fills it on change; it holds only what the caller sets.
     */
    @Column(name = "F_UPDATE_TIME")
    private Date updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getServiceType() {
        return serviceType;
    }

    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }

    public Integer getRequestType() {
        return requestType;
    }

    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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
