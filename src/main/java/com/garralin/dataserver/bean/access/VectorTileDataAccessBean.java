/*
 * Extends the vector access bean with a database type code, a map server and a service name. It
 * derives the JDBC URL prefix from the type code.
 */
package com.garralin.dataserver.bean.access;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

/** Access of vector and vector-tile data; dbType 1 PostgreSQL, 3 Oracle, 4 MySQL. */
public class VectorTileDataAccessBean extends VectorDataAccessBean {
    private Integer dbType;
    private String mapserver;
    private String serviceName;

    public Integer getDbType() { return dbType; }
    public void setDbType(Integer dbType) { this.dbType = dbType; }
    public String getMapserver() { return mapserver; }
    public void setMapserver(String mapserver) { this.mapserver = mapserver; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }

    /**
     * Both annotations keep the derived prefix out of fastjson and Jackson output, so it is never
     * written as a property.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public String getJdbcPrefix() {
        // Codes are compared with equals, so a null dbType, like 1 or any other value, falls
        // through to the PostgreSQL prefix; 3 gives the Oracle thin prefix.
        if (Integer.valueOf(3).equals(dbType)) {
            return "jdbc:oracle:thin:@";
        }
        return Integer.valueOf(4).equals(dbType) ? "jdbc:mysql://" : "jdbc:postgresql://";
    }
}
