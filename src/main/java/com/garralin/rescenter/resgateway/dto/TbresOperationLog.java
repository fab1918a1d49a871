/*
 * JPA entity for one row of the TBRES_OPERATION_LOG table. It records which user ran which
 * operation, through which method and URL, from which address, with what outcome, how long it took
 * and when. Each field maps one column by its @Column name, and plain getters and setters expose
 * the fields to the persistence provider and to callers.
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
 * 操作日志, 由 OperationLogAop 记录; status/message 取自接口返回的 BaseResponse
 */
@Entity
@Table(name = "TBRES_OPERATION_LOG")
public class TbresOperationLog {
    /**
     * Hibernate's "uuid" generator fills this string key when the entity is persisted, so code
     * that creates a new log row leaves it unset.
     */
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    private String id;
    /**
     * Wrapper types such as this Long let a column hold NULL, which a primitive field could not
     * represent.
     */
    @Column(name = "F_USERID")
    private Long userid;
    @Column(name = "F_OPERATION")
    private String operation;
    @Column(name = "F_PROJECT")
    private String project;
    @Column(name = "F_METHOD")
    private String method;
    @Column(name = "F_URL")
    private String url;
    @Column(name = "F_IP")
    private String ip;
    /**
     * The outcome is stored as text in F_STATUS, unlike TbresToken, where status is an Integer.
     */
    @Column(name = "F_STATUS")
    private String status;
    @Column(name = "F_MESSAGE")
    private String message;
    /**
     * This class does not fix a unit; the cost is whatever value the writer of the row puts in.
     */
    @Column(name = "F_COST_TIME")
    private Long costTime;
    /**
     * Nothing in this entity stamps the time automatically, so the code that builds the row must
     * set it before saving.
     */
    @Column(name = "F_CREATE_TIME")
    private Date createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getCostTime() {
        return costTime;
    }

    public void setCostTime(Long costTime) {
        this.costTime = costTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
