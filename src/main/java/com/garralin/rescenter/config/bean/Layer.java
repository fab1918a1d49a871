/*
 * Builds a layer from its XML element, turning each Level child under DataSet into a LevelSet
 * linked to a data set of the owning server.
 */
package com.garralin.rescenter.config.bean;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class Layer {
    String id;
    List<LevelSet> levelSetList = new ArrayList<>();

    public Layer(VectorTileServer server, Element element) {
        this.id = element.attributeValue("Id");
        Element dataSet = element.element("DataSet");
        List<Element> levels = dataSet.elements("Level");
        // Data sets are looked up by id in the server's map, so that map must be filled before
        // layers are built; an unknown id leaves the level's data set null.
        levels.forEach(level->{
           LevelSet l = new LevelSet(level);
           l.setDataSet(server.getDataSets().get(l.getDatasetId()));
           levelSetList.add(l);
        });
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<LevelSet> getLevelSetList() {
        return levelSetList;
    }

    public void setLevelSetList(List<LevelSet> levelSetList) {
        this.levelSetList = levelSetList;
    }
}
