/*
 * Holds one begin-to-end level range read from a Level XML element, the data set id taken from its
 * text, and the data set resolved for that id.
 */
package com.garralin.rescenter.config.bean;

import org.dom4j.Element;

public class LevelSet {
    Integer beginLevel;
    Integer endLevel;
    String datasetId;
    DataSet dataSet;

    public LevelSet(Element element) {
        // Both attributes must be integer strings; Integer.valueOf throws NumberFormatException
        // otherwise, including when an attribute is missing and null is passed.
        this.beginLevel = Integer.valueOf(element.attributeValue("begin"));
        this.endLevel = Integer.valueOf(element.attributeValue("end"));
        this.datasetId = element.getText();
    }

    public Integer getBeginLevel() {
        return beginLevel;
    }

    public void setBeginLevel(Integer beginLevel) {
        this.beginLevel = beginLevel;
    }

    public Integer getEndLevel() {
        return endLevel;
    }

    public void setEndLevel(Integer endLevel) {
        this.endLevel = endLevel;
    }

    public String getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(String datasetId) {
        this.datasetId = datasetId;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public void setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * Inclusive at both ends: begin 3 and end 5 accept 3, 4 and 5. A null level throws on
     * unboxing.
     */
    public boolean isInSet(Integer level) {
        return level >= beginLevel && level <= endLevel;
    }
}
