/*
 * Carries the info part of a service description: string metadata plus two maps keyed by string,
 * one for labels and one for layers. It implements Serializable, so the Label values and the map
 * types stored here must also be serializable for the whole object to serialize. Every field
 * starts null until its setter runs.
 */
package com.garralin.rescenter.style.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 服务信息中的 info 部分
 */
public class LayerInfo implements Serializable {
	private String id;
	private String version;
	private String gridType;
	private String gridBase;
	private String desc;
	private String gridUnit;
	private Map<String, Label> labels;
	/**
	 * Holds Label values, the same value type as labels, not Layer objects.
	 */
	private Map<String, Label> layers;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getGridType() {
		return gridType;
	}

	public void setGridType(String gridType) {
		this.gridType = gridType;
	}

	public String getGridBase() {
		return gridBase;
	}

	public void setGridBase(String gridBase) {
		this.gridBase = gridBase;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getGridUnit() {
		return gridUnit;
	}

	public void setGridUnit(String gridUnit) {
		this.gridUnit = gridUnit;
	}

	public Map<String, Label> getLabels() {
		return labels;
	}

	/**
	 * Stores the caller's map itself, so later changes to that map show through this object, and
	 * passing null clears it.
	 */
	public void setLabels(Map<String, Label> labels) {
		this.labels = labels;
	}

	public Map<String, Label> getLayers() {
		return layers;
	}

	public void setLayers(Map<String, Label> layers) {
		this.layers = layers;
	}
}
