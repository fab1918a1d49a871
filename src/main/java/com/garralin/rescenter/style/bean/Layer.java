/*
 * Read-only once built: the constructor sets the level range and the data, and only getters
 * follow, so a layer with other levels or data needs a new instance.
 */
package com.garralin.rescenter.style.bean;

/**
 * 移动端服务信息中的图层
 */
public class Layer {
	private int beginLevel;
	private int endLevel;
	private DataInfo data;

	/**
	 * Stores the arguments as given and does not compare beginLevel with endLevel.
	 */
	public Layer(int beginLevel, int endLevel, DataInfo data) {
		this.beginLevel = beginLevel;
		this.endLevel = endLevel;
		this.data = data;
	}

	public int getBeginLevel() {
		return beginLevel;
	}

	public int getEndLevel() {
		return endLevel;
	}

	public DataInfo getData() {
		return data;
	}
}
