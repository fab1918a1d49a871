// Stand-in for a map engine layer: its level range and the level map.
package com.northpool.service.config.vector_service.layer;

import java.util.Map;

public class ILayer {

    private final int beginLevel;
    private final int endLevel;
    private final Map<Integer, ILayerLevel> levelMap;

    public ILayer(int beginLevel, int endLevel, Map<Integer, ILayerLevel> levelMap) {
        this.beginLevel = beginLevel;
        this.endLevel = endLevel;
        this.levelMap = levelMap;
    }

    public int getBeginLevel() {
        return beginLevel;
    }

    public int getEndLevel() {
        return endLevel;
    }

    public Map<Integer, ILayerLevel> getLevelMap() {
        return levelMap;
    }
}
