/*
 * JPA entity for the TBIME_CUSTOM_FENCE table, whose access column holds JSON connection details.
 * The derived getters parse that JSON on each call and return one key, or null when access is null
 * or empty.
 */
package com.garralin.rescenter.data.dto;

import com.alibaba.fastjson.JSON;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * An electric fence. access is the JSON of its polygon table:
 * {address (JDBC URL), user, password, tableName, primaryKey, polygonName}.
 */
@Entity
@Table(name = "TBIME_CUSTOM_FENCE")
public class TbimeCustomFence {
    /**
     * Hibernate's uuid strategy fills id with a generated string when a new entity is saved.
     */
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    private String id;
    @Column(name = "F_NAME")
    private String name;
    @Column(name = "F_DESCRIPTION")
    private String description;
    @Column(name = "F_THUMB")
    private String thumb;
    /**
     * Mapped through the framework's JsonDataUserType; on the Java side it is plain text, which
     * accessValue parses.
     */
    @Column(name = "F_ACCESS")
    @Type(type = "com.garralin.application.framework.core.orm.dialect.usertype.JsonDataUserType")
    private String access;
    @Column(name = "F_CREATE_TIME")
    private Date createTime;
    @Column(name = "F_UPDATE_TIME")
    private Date updateTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getAccess() { return access; }
    public void setAccess(String access) { this.access = access; }
    public Date getCreateTime() { return createTime; }
    public void setCreateTime(Date createTime) { this.createTime = createTime; }
    public Date getUpdateTime() { return updateTime; }
    public void setUpdateTime(Date updateTime) { this.updateTime = updateTime; }

    /**
     * Parses the whole access text on every call, so reading all six values parses it six times. A
     * key absent from the JSON yields null, and text that is not JSON makes fastjson throw.
     */
    private String accessValue(String key) {
        return StringUtils.isEmpty(access) ? null : JSON.parseObject(access).getString(key);
    }

    /**
     * These read-only getters form bean properties (address, user and so on), so BeanCopyUtil sees
     * them and parses access once for each.
     */
    public String getAddress() { return accessValue("address"); }
    public String getUser() { return accessValue("user"); }
    public String getPassword() { return accessValue("password"); }
    public String getTableName() { return accessValue("tableName"); }
    public String getPrimaryKey() { return accessValue("primaryKey"); }
    public String getPolygonName() { return accessValue("polygonName"); }
}
