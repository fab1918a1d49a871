// Stand-in for the map engine's layer data set: the data service drawn at a level and its data source.
package com.northpool.service.config.vector_service.dataset;

import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;

public class IDataSet {

    private final IDataService dataService;

    public IDataSet(IDataService dataService) {
        this.dataService = dataService;
    }

    public IDataService getDataService() {
        return dataService;
    }

    public IDataSourceInService getDataSource() {
        return dataService.getDataSource();
    }
}
