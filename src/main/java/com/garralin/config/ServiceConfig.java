/*
 * Binds the service.* properties, such as service.ime-url, onto three URL strings held by this
 * component. Unknown keys under the prefix are ignored, and absent ones leave their field null.
 */
package com.garralin.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(ignoreUnknownFields = true, prefix = "service")
@Component
public class ServiceConfig {

	private String imeUrl;
	private String specialUrl;
	private String transmitUrl;

	public String getImeUrl() {
		return imeUrl;
	}

	public void setImeUrl(String imeUrl) {
		this.imeUrl = imeUrl;
	}

	public String getSpecialUrl() {
		return specialUrl;
	}

	public void setSpecialUrl(String specialUrl) {
		this.specialUrl = specialUrl;
	}

	public String getTransmitUrl() {
		return transmitUrl;
	}

	public void setTransmitUrl(String transmitUrl) {
		this.transmitUrl = transmitUrl;
	}
}
