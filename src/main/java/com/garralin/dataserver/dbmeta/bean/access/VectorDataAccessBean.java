/*
 * Mutable bean describing a database table: JDBC address, credentials, table or view name, and
 * geometry column details. ExportDataProcess reads it through the VectorTileDataAccessBean
 * subclass after fastjson parses the access JSON.
 */
package com.garralin.dataserver.dbmeta.bean.access;

/** Where a vector table lives: JDBC address, credentials, table (or view) and geometry column. */
public class VectorDataAccessBean {
    /**
     * May be a full JDBC URL or one without the jdbc scheme; ExportDataProcess adds the prefix for
     * the database type when the address does not start with jdbc.
     */
    private String address;
    private String user;
    private String password;
    private String tableName;
    /**
     * When set, ExportDataProcess reads this instead of tableName.
     */
    private String viewName;
    private String geometryField;
    private String geometryType;

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getViewName() { return viewName; }
    public void setViewName(String viewName) { this.viewName = viewName; }
    public String getGeometryField() { return geometryField; }
    public void setGeometryField(String geometryField) { this.geometryField = geometryField; }
    public String getGeometryType() { return geometryType; }
    public void setGeometryType(String geometryType) { this.geometryType = geometryType; }
}
