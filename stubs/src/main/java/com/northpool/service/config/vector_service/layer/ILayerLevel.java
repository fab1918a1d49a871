// Stand-in for one level of a map engine layer.
package com.northpool.service.config.vector_service.layer;

import com.northpool.service.config.vector_service.dataset.IDataSet;

public class ILayerLevel {

    private final IDataSet dataSet;

    public ILayerLevel(IDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public IDataSet getDataSet() {
        return dataSet;
    }
}
