/*
 * Holds one layer's data description, which is its id, the names of its id and shape fields, its
 * geometry type and its LayerField array, exposed through plain getters and setters.
 */
package com.garralin.rescenter.style.bean;

public class LayerData {
	private String idField;
	private String shapeField;
	private String id;
	/**
	 * Stored by reference, so the array passed in stays shared with the caller; with the
	 * no-argument constructor it stays null until setFields is called.
	 */
	private LayerField[] fields;
	private String geometryType;
	public String getIdField() {
		return idField;
	}

	public void setIdField(String idField) {
		this.idField = idField;
	}

	public String getShapeField() {
		return shapeField;
	}

	public void setShapeField(String shapeField) {
		this.shapeField = shapeField;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public LayerField[] getFields() {
		return fields;
	}

	public void setFields(LayerField[] fields) {
		this.fields = fields;
	}

	public String getGeometryType() {
		return geometryType;
	}

	public void setGeometryType(String geometryType) {
		this.geometryType = geometryType;
	}

	public LayerData(String idField, String shapeField, String id, LayerField[] fields, String geometryType) {
		super();
		this.idField = idField;
		this.shapeField = shapeField;
		this.id = id;
		this.fields = fields;
		this.geometryType = geometryType;
	}

	public LayerData() {
		super();
	}

}
