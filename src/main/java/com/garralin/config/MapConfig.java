/*
 * Spring Boot binds the properties under the map prefix to these fields through the setters, using
 * relaxed names. For example, map.default-service-name binds to defaultServiceName. Unknown keys
 * under the prefix are ignored rather than failing startup, and an absent property leaves its
 * field null. Other beans get the values by injecting this component.
 */
package com.garralin.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(ignoreUnknownFields = true, prefix = "map")
@Component
public class MapConfig {

	private String defaultServiceName;
	/**
	 * The centre coordinate is kept as raw text; nothing here parses it.
	 */
	private String defaultCenterCoor;
	private String defaultMapServer;
	private String defaultMapServerInnerAddr;
	/**
	 * Held as one raw string; splitting it is left to the code that reads it.
	 */
	private String urlArray;
	private String defaultStyleId;

	public String getDefaultServiceName() {
		return defaultServiceName;
	}

	public void setDefaultServiceName(String defaultServiceName) {
		this.defaultServiceName = defaultServiceName;
	}

	public String getDefaultCenterCoor() {
		return defaultCenterCoor;
	}

	public void setDefaultCenterCoor(String defaultCenterCoor) {
		this.defaultCenterCoor = defaultCenterCoor;
	}

	public String getDefaultMapServer() {
		return defaultMapServer;
	}

	public void setDefaultMapServer(String defaultMapServer) {
		this.defaultMapServer = defaultMapServer;
	}

	public String getDefaultMapServerInnerAddr() {
		return defaultMapServerInnerAddr;
	}

	public void setDefaultMapServerInnerAddr(String defaultMapServerInnerAddr) {
		this.defaultMapServerInnerAddr = defaultMapServerInnerAddr;
	}

	public String getUrlArray() {
		return urlArray;
	}

	public void setUrlArray(String urlArray) {
		this.urlArray = urlArray;
	}

	public String getDefaultStyleId() {
		return defaultStyleId;
	}

	public void setDefaultStyleId(String defaultStyleId) {
		this.defaultStyleId = defaultStyleId;
	}
}
