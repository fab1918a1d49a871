/*
 * JPA entity for one import or export log row in TBRES_RESOURCES_PUSH_LOG. The id has no
 * generator, so it must be set before saving. When the id is set, Spring Data's save treats the
 * row as possibly existing and merges it instead of persisting it.
 */
package com.garralin.rescenter.resmain.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 资源导入导出日志；id由调用方赋值
 */
@Entity
@Table(name = "TBRES_RESOURCES_PUSH_LOG")
public class TbresResourcesPushLog {
    /**
     * An assigned key: two logs saved with the same id end up as one row.
     */
    @Id
    @Column(name = "F_ID")
    protected String id;
    @Column(name = "F_FILE_NAME")
    protected String fileName;
    //资源导入 / 资源导出
    @Column(name = "F_OPERATION")
    protected String operation;
    /**
     * Jackson writes this as "yyyy-MM-dd HH:mm:ss" in GMT+8, with no fraction of seconds and no
     * zone.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_OPERATION_TIME")
    protected Date operationTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Date getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(Date operationTime) {
        this.operationTime = operationTime;
    }
}
