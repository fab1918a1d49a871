/*
 * Holds the settings of one data source as a mutable bean: the names of its id and shape fields,
 * its field list and its geometry type, all set through the full constructor or the setters and
 * read back unchanged.
 */
package com.garralin.rescenter.style.bean;

/**
 * style_id 时 data_info 的实体类
 */
public class DataInfo {
	private String idField;
	private String shapeField;
	/**
	 * The array is stored by reference, so changing the caller's array after setFields or the
	 * constructor also changes what getFields returns.
	 */
	private Field[] fields;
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

	public Field[] getFields() {
		return fields;
	}

	public void setFields(Field[] fields) {
		this.fields = fields;
	}

	public String getGeometryType() {
		return geometryType;
	}

	public void setGeometryType(String geometryType) {
		this.geometryType = geometryType;
	}

	public DataInfo(String idField, String shapeField, Field[] fields, String geometryType) {
		super();
		this.idField = idField;
		this.shapeField = shapeField;
		this.fields = fields;
		this.geometryType = geometryType;
	}

	public DataInfo() {
		super();
	}

}
