/*
 * A mutable name and type pair for one field of a mobile service description. The no-argument
 * constructor leaves both values null until the setters run.
 */
package com.garralin.rescenter.style.bean;

/**
 * 移动端服务信息中的字段
 */
public class Field {
	private String name;
	private String type;

	public Field() {
	}

	/**
	 * Takes both values at once and stores the given references without checks, so either may be
	 * null.
	 */
	public Field(String name, String type) {
		this.name = name;
		this.type = type;
	}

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
