// Stand-in for the map engine's registered data source: wraps the DbDataSource it was created from.
package com.northpool.service.config.data_source;

import com.northpool.resources.Constants;
import com.northpool.resources.datasource.db.DbDataSource;
import com.northpool.service.client.Client;

public class IDataSourceInService {

    private final String id;
    private final DbDataSource bean;

    private IDataSourceInService(String id, DbDataSource bean) {
        this.id = id;
        this.bean = bean;
    }

    public static IDataSourceInService create(Client client, String id, String name, DbDataSource source) {
        return new IDataSourceInService(id, source);
    }

    public String getId() {
        return id;
    }

    public DbDataSource getBean() {
        return bean;
    }

    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return bean.getDataSourceType();
    }
}
