// Stand-in for the map engine client: its registries live in this process, shared by every Client.
package com.northpool.service.client;

import com.northpool.service.manager.data_service.IDataServiceManager;
import com.northpool.service.manager.data_sources.IDataSourcesManager;
import com.northpool.service.manager.style.IStyleManager;
import com.northpool.service.manager.texture.ITextureManager;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

public class Client {

    private static final IVectorServiceManager VECTOR_SERVICES = new IVectorServiceManager();
    private static final IDataServiceManager DATA_SERVICES = new IDataServiceManager();
    private static final IDataSourcesManager DATA_SOURCES = new IDataSourcesManager();
    private static final IStyleManager STYLES = new IStyleManager();
    private static final ITextureManager TEXTURES = new ITextureManager();

    public IVectorServiceManager getVectorServiceManager() {
        return VECTOR_SERVICES;
    }

    public IDataServiceManager getDataServiceManager() {
        return DATA_SERVICES;
    }

    public IDataSourcesManager getDataSourcesManager() {
        return DATA_SOURCES;
    }

    public IStyleManager getStyleManager() {
        return STYLES;
    }

    public ITextureManager getTextureManager() {
        return TEXTURES;
    }
}
