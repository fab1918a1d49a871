// Stand-in for the map engine's vector-service builder: one layer per registered data service, levels 0-20.
package com.northpool.service.config.vector_service;

import com.northpool.service.client.Client;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.vector_service.dataset.IDataSet;
import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.service.config.vector_service.layer.ILayerLevel;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VectorServiceBuilder {

    private static final int MIN_LEVEL = 0;
    private static final int MAX_LEVEL = 20;

    private final Client client;

    public VectorServiceBuilder(Client client) {
        this.client = client;
    }

    public IVectorService fromDataService(String serviceName, List<String> dataServiceIds, Object style, Object options) {
        Map<String, ILayer> layers = new LinkedHashMap<>();
        for (String id : dataServiceIds) {
            IDataService dataService = client.getDataServiceManager().get(id);
            if (dataService == null) {
                throw new IllegalArgumentException("数据服务" + id + "不存在");
            }
            ILayerLevel level = new ILayerLevel(new IDataSet(dataService));
            Map<Integer, ILayerLevel> levels = new HashMap<>();
            for (int i = MIN_LEVEL; i <= MAX_LEVEL; i++) {
                levels.put(i, level);
            }
            layers.put(id, new ILayer(MIN_LEVEL, MAX_LEVEL, levels));
        }
        return new IVectorService(serviceName, layers);
    }
}
