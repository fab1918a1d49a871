// Stand-in for the map engine's vector-service registry, kept in memory.
package com.northpool.service.manager.vector_service;

import com.northpool.service.config.vector_service.IVectorService;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IVectorServiceManager {

    private final Map<String, IVectorService> services = new ConcurrentHashMap<>();

    public IVectorService get(String id) {
        return services.get(id);
    }

    public Set<String> getIds() {
        return services.keySet();
    }

    public void register(IVectorService service) {
        services.put(service.getId(), service);
    }
}
