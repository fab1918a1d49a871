// Stand-in for the map engine's vector (tile) service: its id and layer map; no tiles are stored.
package com.northpool.service.config.vector_service;

import com.northpool.service.config.vector_service.layer.ILayer;
import java.util.Map;

public class IVectorService {

    private final String id;
    private final Map<String, ILayer> layerMap;

    public IVectorService(String id, Map<String, ILayer> layerMap) {
        this.id = id;
        this.layerMap = layerMap;
    }

    public String getId() {
        return id;
    }

    public Map<String, ILayer> getLayerMap() {
        return layerMap;
    }

    public StorageInfo getStorageInfo() {
        return new StorageInfo();
    }

    public static class StorageInfo {

        /** Drops the tile cache; this stand-in keeps none. */
        public void drop() {
        }
    }
}
