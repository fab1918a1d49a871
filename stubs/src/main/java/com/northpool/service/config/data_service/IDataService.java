// Stand-in for the map engine's data service: a registered table whose data source is looked up by id.
package com.northpool.service.config.data_service;

import com.northpool.service.client.Client;
import com.northpool.service.config.data_source.IDataSourceInService;

public class IDataService {

    private final Client client;
    private final DataServiceBean bean;

    private IDataService(Client client, DataServiceBean bean) {
        this.client = client;
        this.bean = bean;
    }

    public static IDataService create(Client client, DataServiceBean bean) {
        return new IDataService(client, bean);
    }

    public String getId() {
        return bean.getId();
    }

    public String getTableName() {
        return bean.getTableName();
    }

    public IDataSourceInService getDataSource() {
        return client.getDataSourcesManager().get(bean.getDataSourceId());
    }
}
