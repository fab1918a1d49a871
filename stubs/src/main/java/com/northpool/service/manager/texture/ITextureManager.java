// Stand-in for the map engine's texture store, kept in memory.
package com.northpool.service.manager.texture;

import com.northpool.service.config.texture.ITextureService;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ITextureManager {

    private final Map<String, ITextureService> textures = new ConcurrentHashMap<>();

    public ITextureService get(String id) {
        return textures.get(id);
    }

    public void add(List<ITextureService> list) {
        for (ITextureService texture : list) {
            textures.put(texture.getId(), texture);
        }
    }

    public void remove(String[] ids) {
        for (String id : ids) {
            textures.remove(id);
        }
    }
}
