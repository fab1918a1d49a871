/*
 * Parses a vector tile server description from XML bytes into three linked collections. Data
 * sources are kept by id, and data sets are kept by id, each pointing at its data source. Layers
 * form an ordered list whose level ranges point at data sets. The parsing order matters, because
 * each stage resolves ids against the map filled by the stage before it.
 */
package com.garralin.rescenter.config.bean;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class VectorTileServer extends Server {
    Map<String, DataSet> dataSets = new HashMap<>();
    List<Layer> layers = new ArrayList<>();
    Map<String, DataSource> dataSources = new HashMap<>();
    public VectorTileServer(byte[] xml) throws DocumentException {
        SAXReader reader = new SAXReader();
        // external entities are not resolved
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ex) {
            throw new DocumentException(ex);
        }
        Document document = reader.read(new ByteArrayInputStream(xml));
        Element root = document.getRootElement();
        Element e = root;
        // Accepts either a root that wraps the server in VectorTileServers/VectorTileServer,
        // taking the first such server, or a root that is the server element itself.
        if(root.element("VectorTileServers") != null) {
            e = root.element("VectorTileServers").element("VectorTileServer");
        }
        this.name = e.elementText("Name");
        Element dataSources = e.element("DataSources");
        List<Element> dataSourceList = dataSources.elements("DataSource");
        // A repeated id overwrites the earlier HashMap entry, so only the last DataSource with
        // that id is kept; DataSets behave the same way below.
        dataSourceList.forEach(datasource->{
            DataSource d = new DataSource(datasource);
            this.dataSources.put(d.getId(), d);
        });
        Element datasets = e.element("DataSets");
        List<Element> datasetList = datasets.elements("DataSet");
        datasetList.forEach(dataset->{
            DataSet d = new DataSet(dataset);
            // An unknown data source id gives a null data source rather than an error.
            DataSource ds = this.dataSources.get(d.getDataSourceId());
            d.setDataSource(ds);
            dataSets.put(d.getId(), d);
        });
        Element layers = e.element("Layers");
        List<Element> layerList = layers.elements("Layer");
        layerList.forEach(layer->{
            // Passing this lets each Layer resolve its data set ids against the dataSets map
            // filled above.
            Layer l = new Layer(this, layer);
            this.layers.add(l);
        });
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public Map<String, DataSet> getDataSets() {
        return dataSets;
    }

    public void setDataSets(Map<String, DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public void setLayers(List<Layer> layers) {
        this.layers = layers;
    }

    public Map<String, DataSource> getDataSources() {
        return dataSources;
    }

    public void setDataSources(Map<String, DataSource> dataSources) {
        this.dataSources = dataSources;
    }
}
