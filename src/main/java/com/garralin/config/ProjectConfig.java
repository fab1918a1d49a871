/*
 * Binds project.* properties, such as project.login-model and project.admin-user, onto this
 * component. adminUser binds as a Long, so a non-numeric value fails binding at startup.
 */
package com.garralin.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(ignoreUnknownFields = true, prefix = "project")
@Component
public class ProjectConfig {

	private String loginModel;
	private Long adminUser;

	public String getLoginModel() {
		return loginModel;
	}

	public void setLoginModel(String loginModel) {
		this.loginModel = loginModel;
	}

	public Long getAdminUser() {
		return adminUser;
	}

	public void setAdminUser(Long adminUser) {
		this.adminUser = adminUser;
	}
}
