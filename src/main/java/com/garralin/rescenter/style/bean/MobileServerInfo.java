/*
 * Carries the description of a mobile map service: name, version, time, description, grid type,
 * base and unit, plus a map of data source layers. Every value is kept exactly as passed, so text
 * such as the version or time is not parsed here.
 */
package com.garralin.rescenter.style.bean;

import java.util.Map;

public class MobileServerInfo {
	private String name;
	private String version;
	private String time;
	private String gridType;
	private String gridBase;
	private String desc;
	private String gridUnit;
	/**
	 * Values are typed as Object, so entries of any kind can be stored; getDataSourceLayers
	 * returns this same map, and changes made through it alter this object.
	 */
	private Map<String, Object> dataSourceLayers;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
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
	public Map<String, Object> getDataSourceLayers() {
		return dataSourceLayers;
	}
	public void setDataSourceLayers(Map<String, Object> dataSourceLayers) {
		this.dataSourceLayers = dataSourceLayers;
	}
	public MobileServerInfo(String name, String version, String time, String gridType, String gridBase, String desc,
			String gridUnit, Map<String, Object> dataSourceLayers) {
		super();
		this.name = name;
		this.version = version;
		this.time = time;
		this.gridType = gridType;
		this.gridBase = gridBase;
		this.desc = desc;
		this.gridUnit = gridUnit;
		this.dataSourceLayers = dataSourceLayers;
	}
	/**
	 * Leaves all eight fields null until their setters run.
	 */
	public MobileServerInfo() {
		super();
	}

}
