/*
 * Reads one DataSet XML element into its id, data source id and table name. The linked DataSource
 * is not parsed here and stays null until setDataSource is called.
 */
package com.garralin.rescenter.config.bean;

import org.dom4j.Element;

/** A DataSet element of a vector tile server: Id attribute, DataSourceId, TableName. */
public class DataSet {
    String id;
    String dataSourceId;
    String tableName;
    DataSource dataSource;

    public DataSet(Element element) {
        this.id = element.attributeValue("Id");
        // dom4j's elementText returns null when the child element is missing.
        this.dataSourceId = element.elementText("DataSourceId");
        this.tableName = element.elementText("TableName");
    }

    public String getId() { return id; }
    public String getDataSourceId() { return dataSourceId; }
    public String getTableName() { return tableName; }
    public DataSource getDataSource() { return dataSource; }
    public void setDataSource(DataSource dataSource) { this.dataSource = dataSource; }
}
