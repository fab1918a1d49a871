// Stand-in for the map engine's data-service description: a table (or view) of a data source.
package com.northpool.service.config.data_service;

public class DataServiceBean {

    private String id;
    private String name;
    private final String dataSourceId;
    private final String tableName;

    public DataServiceBean(String id, String geometryField, String dataSourceId, String tableName, boolean flag,
                           String[] fields, Object extra) {
        this.id = id;
        this.dataSourceId = dataSourceId;
        this.tableName = tableName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public String getTableName() {
        return tableName;
    }
}
