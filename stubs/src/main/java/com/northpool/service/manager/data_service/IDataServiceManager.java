// Stand-in for the map engine's data-service registry, kept in memory.
package com.northpool.service.manager.data_service;

import com.northpool.service.config.data_service.IDataService;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IDataServiceManager {

    private final Map<String, IDataService> services = new ConcurrentHashMap<>();

    public IDataService get(String id) {
        return services.get(id);
    }

    public void register(IDataService service) {
        services.put(service.getId(), service);
    }

    public void unRegister(String id) {
        services.remove(id);
    }
}
