/*
 * Describes one label entry as a mutable bean: its id, type, storage name, group settings, level
 * range and the LayerData it draws on, filled by the eight-argument constructor or by setters in
 * any order.
 */
package com.garralin.rescenter.style.bean;

public class Label {
	private String groupField;
	private int beginLevel;
	private LayerData data;
	private String labelType;
	private String id;
	/**
	 * Kept as a String rather than a boolean, so whatever text is supplied is stored as is and
	 * callers compare it as text.
	 */
	private String isGroup;
	private int endLevel;
	private String storageName;
	public String getGroupField() {
		return groupField;
	}
	public void setGroupField(String groupField) {
		this.groupField = groupField;
	}
	public int getBeginLevel() {
		return beginLevel;
	}
	public void setBeginLevel(int beginLevel) {
		this.beginLevel = beginLevel;
	}
	public LayerData getData() {
		return data;
	}
	public void setData(LayerData data) {
		this.data = data;
	}
	public String getLabelType() {
		return labelType;
	}
	public void setLabelType(String labelType) {
		this.labelType = labelType;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIsGroup() {
		return isGroup;
	}
	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}
	public int getEndLevel() {
		return endLevel;
	}
	public void setEndLevel(int endLevel) {
		this.endLevel = endLevel;
	}
	public String getStorageName() {
		return storageName;
	}
	public void setStorageName(String storageName) {
		this.storageName = storageName;
	}
	public Label(String groupField, int beginLevel, LayerData data, String labelType, String id, String isGroup,
			int endLevel, String storageName) {
		super();
		this.groupField = groupField;
		this.beginLevel = beginLevel;
		this.data = data;
		this.labelType = labelType;
		this.id = id;
		this.isGroup = isGroup;
		this.endLevel = endLevel;
		this.storageName = storageName;
	}
	/**
	 * With this constructor beginLevel and endLevel start at 0 and the other fields at null;
	 * nothing here compares beginLevel with endLevel.
	 */
	public Label() {
		super();
	}

}
