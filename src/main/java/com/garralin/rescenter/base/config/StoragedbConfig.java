/*
 * Spring binds the storagedb.url, storagedb.username and storagedb.password settings into this
 * component. Unknown keys under that prefix are ignored, and settings that are absent stay null.
 */
package com.garralin.rescenter.base.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(ignoreUnknownFields = true, prefix = "storagedb")
@Component
public class StoragedbConfig {

	private String url;
	private String username;
	private String password;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
