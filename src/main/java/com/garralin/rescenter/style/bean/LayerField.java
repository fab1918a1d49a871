/*
 * A mutable name and type pair with only the default constructor, so both values start null until
 * set.
 */
package com.garralin.rescenter.style.bean;

/**
 * 服务信息中图层数据的字段
 */
public class LayerField {
	private String name;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
