/*
 * JPA entity for one third-level resource classification row in TBRES_RESOURCES_CLASSIFY. The id
 * is generated, metaData passes through the JsonDataUserType user type, and Jackson renders both
 * timestamps as "yyyy-MM-dd HH:mm:ss" in GMT+8. TbresResourcesClassifyDao finds rows by type and
 * rewrites metaData with updateTime, or the id, through bulk statements.
 */
package com.garralin.rescenter.resmain.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;

/**
 * 资源分类（第三层），type = parentType * 1000 + 序号
 */
@Entity
@Table(name = "TBRES_RESOURCES_CLASSIFY")
@TypeDef(name = "JsonDataUserType", typeClass = JsonDataUserType.class)
public class TbresResourcesClassify {
    /**
     * Hibernate's "uuid" strategy fills a null id on persist with a 32-digit hex string; the DAO's
     * updateId can change it later.
     */
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    protected String id;
    @Column(name = "F_NAME")
    protected String name;
    //第二层分类
    @Column(name = "F_PARENT_TYPE")
    protected Integer parentType;
    /**
     * Example of the class rule: parentType 12 with sequence 3 gives 12 * 1000 + 3 = 12003.
     * findByType in the DAO relies on this value naming one row.
     */
    @Column(name = "F_TYPE")
    protected Integer type;
    //附加元数据定义（ResExtraMetaBean数组）
    @Column(name = "F_META_DATA")
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType")
    protected String metaData;
    @Column(name = "F_DESCRIPTION")
    protected String description;
    /**
     * Serialized in GMT+8 whatever the server zone is, and the pattern drops milliseconds.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "F_CREATE_TIME")
    protected Date createTime;
    /**
     * The DAO's updatMeta writes this together with metaData in one statement.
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

    public Integer getParentType() {
        return parentType;
    }

    public void setParentType(Integer parentType) {
        this.parentType = parentType;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getMetaData() {
        return metaData;
    }

    /**
     * Takes the JSON array as text; JsonDataUserType handles how the column stores it.
     */
    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
