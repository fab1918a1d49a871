/*
 * Stores a server record as a serializable bean with a full constructor and setters: an id, a
 * name, a time, version text, a full info string and a LayerInfo.
 */
package com.garralin.rescenter.style.bean;

import java.io.Serializable;

public class ServerInfo implements Serializable {

	/**
	 * The accessors keep the underscores, as get_id and get_version__, so tools that derive
	 * property names from accessors see _id and _version__ rather than id or version.
	 */
	private String _id;
	private String name;
	private String time;
	private String _version__;
	private String fullinfo;

	private LayerInfo info;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String get_version__() {
		return _version__;
	}

	public void set_version__(String _version__) {
		this._version__ = _version__;
	}

	public String getFullinfo() {
		return fullinfo;
	}

	public void setFullinfo(String fullinfo) {
		this.fullinfo = fullinfo;
	}

	public LayerInfo getInfo() {
		return info;
	}

	public void setInfo(LayerInfo info) {
		this.info = info;
	}

	public ServerInfo(String _id, String name, String time, String _version__, String fullinfo, LayerInfo info) {
		super();
		this._id = _id;
		this.name = name;
		this.time = time;
		this._version__ = _version__;
		this.fullinfo = fullinfo;
		this.info = info;
	}

	public ServerInfo() {
		super();
	}

}
