/*
 * Plain bean for one metadata field of a catalog node, holding its name, alias, type code, size,
 * not-null flag and enums text. It has no mapping annotations, so code that builds or reads a
 * node's metadata fills it and reads it.
 */
package com.garralin.rescenter.rescatalog.bean;

/**
 * 目录节点的一个元数据字段（XML meta 元素）
 */
public class NodeMetaData {
    private String name;
    private String alias;
    private Integer type;
    private Integer size;
    private Boolean notNull;
    private String enums;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Boolean getNotNull() {
        return notNull;
    }

    public void setNotNull(Boolean notNull) {
        this.notNull = notNull;
    }

    public String getEnums() {
        return enums;
    }

    public void setEnums(String enums) {
        this.enums = enums;
    }
}
