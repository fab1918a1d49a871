/*
 * Holds the properties under the rescenter prefix, bound through the setters, and builds
 * storage-service endpoint URLs from storageServiceUrl. ConfigLoader copies fullTextRetrieval and
 * regionLevel from this bean into static constants.
 */
package com.garralin.rescenter.base.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(ignoreUnknownFields = true,prefix="rescenter")
@Component
public class RescenterConfig {

	private String downloadTransferPath;
	private String downloadHttpPath;
	private String storageServiceUrl;
	private String CSOutputUrl;
	/**
	 * Stays null when the property is absent, so unboxing the getter result to a boolean would
	 * throw.
	 */
	private Boolean autoApproveAll;
	private String distanceTolerance;
	private String fullTextRetrieval;
	private Integer regionLevel;
	/**
	 * Has a built-in default that is kept unless a rescenter property of the same name overrides
	 * it through the setter.
	 */
	private String defaultNodeId = "8a94a45665a2408f0165a76d1fa90003";

	public String getDownloadTransferPath() {
		return downloadTransferPath;
	}
	public void setDownloadTransferPath(String downloadTransferPath) {
		this.downloadTransferPath = downloadTransferPath;
	}
	public String getDownloadHttpPath() {
		return downloadHttpPath;
	}
	public void setDownloadHttpPath(String downloadHttpPath) {
		this.downloadHttpPath = downloadHttpPath;
	}

	/**
	 * Each of these getters joins a fixed path onto storageServiceUrl with no separator, so the
	 * configured value must end with a slash. If storageServiceUrl is unset, string concatenation
	 * yields a result that begins with "null".
	 */
	public String getCSFileDataDownloadUrl(){
		return storageServiceUrl + "downloadService/fileDataDownload";
	}

	public String getCSVectorDataDownloadByPacIDUrl(){
		return storageServiceUrl + "downloadService/vectorDataDownloadByPacID";
	}
	public String getCSTaskStatusUrl(){
		return storageServiceUrl + "logManage/taskStatus";
	}
	public String getCSTaskFileDataStatusUrl(){
		return storageServiceUrl + "logManage/fileDataStatus";
	}
	public String getCSTaskVectorDataStatusUrl(){
		return storageServiceUrl + "logManage/vectorDataStatusByPacID";
	}

	public String getCSOutputUrl() {
		return CSOutputUrl;
	}

	public void setCSOutputUrl(String CSOutputUrl) {
		this.CSOutputUrl = CSOutputUrl;
	}

	public Boolean getAutoApproveAll() {
		return autoApproveAll;
	}

	public void setAutoApproveAll(Boolean autoApproveAll) {
		this.autoApproveAll = autoApproveAll;
	}

	public String getDistanceTolerance() {
		return distanceTolerance;
	}

	public void setDistanceTolerance(String distanceTolerance) {
		this.distanceTolerance = distanceTolerance;
	}

	public String getFullTextRetrieval() {
		return fullTextRetrieval;
	}

	public void setFullTextRetrieval(String fullTextRetrieval) {
		this.fullTextRetrieval = fullTextRetrieval;
	}

	public Integer getRegionLevel() {
		return regionLevel;
	}

	public void setRegionLevel(Integer regionLevel) {
		this.regionLevel = regionLevel;
	}

	public String getStorageServiceUrl() {
		return storageServiceUrl;
	}

	public void setStorageServiceUrl(String storageServiceUrl) {
		this.storageServiceUrl = storageServiceUrl;
	}

	public String getDefaultNodeId() {
		return defaultNodeId;
	}

	public void setDefaultNodeId(String defaultNodeId) {
		this.defaultNodeId = defaultNodeId;
	}
}
