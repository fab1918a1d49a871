/*
 * Mutable definition of one extra metadata field attached to a classification. It holds the name,
 * display alias, type code, size, precision, default value, required and searchable flags, and
 * enum values. It can be built empty and filled through setters, or built in one call with the
 * nine-argument constructor.
 */
package com.garralin.rescenter.resmain.bean;

/**
 * 分类的一个附加元数据字段定义
 */
public class ResExtraMetaBean {
    private String name;
    //显示名称
    private String alias;
    //0 整型，1 浮点，2 字符串，3 日期，4 布尔，5 枚举
    private Integer type;
    /**
     * This is an Integer wrapper, so a size that is not given stays null rather than 0.
     */
    private Integer size;
    //小数位数
    private Integer precision;
    /**
     * The default is kept as text whatever the type code is, so a caller must convert it to the
     * declared type itself.
     */
    private String defaultValue;
    private Boolean notNull;
    //是否参与全文检索，空为是
    private Boolean needSearch;
    //枚举值，分号分隔
    private String enums;

    /**
     * The no-arg constructor lets setters or a bean mapper fill the object field by field.
     */
    public ResExtraMetaBean() {
    }

    /**
     * The arguments follow field order. Several are Integer, so swapping type and precision still
     * compiles but stores the wrong values.
     */
    public ResExtraMetaBean(String name, String alias, Integer type, Integer size, Integer precision, String defaultValue,
                            Boolean notNull, Boolean needSearch, String enums) {
        this.name = name;
        this.alias = alias;
        this.type = type;
        this.size = size;
        this.precision = precision;
        this.defaultValue = defaultValue;
        this.notNull = notNull;
        this.needSearch = needSearch;
        this.enums = enums;
    }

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

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * This returns a Boolean wrapper that may be null; unboxing it in a condition without a null
     * check throws NullPointerException.
     */
    public Boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(Boolean notNull) {
        this.notNull = notNull;
    }

    /**
     * Since null means the field is searched, a test such as
     * !Boolean.FALSE.equals(getNeedSearch()) treats an unset flag as searchable.
     */
    public Boolean getNeedSearch() {
        return needSearch;
    }

    public void setNeedSearch(Boolean needSearch) {
        this.needSearch = needSearch;
    }

    public String getEnums() {
        return enums;
    }

    public void setEnums(String enums) {
        this.enums = enums;
    }
}
