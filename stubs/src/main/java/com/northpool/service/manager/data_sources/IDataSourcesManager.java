// Stand-in for the map engine's data-source registry, kept in memory.
package com.northpool.service.manager.data_sources;

import com.northpool.service.config.data_source.IDataSourceInService;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IDataSourcesManager {

    private final Map<String, IDataSourceInService> sources = new ConcurrentHashMap<>();

    public IDataSourceInService get(String id) {
        return sources.get(id);
    }

    public void register(IDataSourceInService source) {
        sources.put(source.getId(), source);
    }
}
