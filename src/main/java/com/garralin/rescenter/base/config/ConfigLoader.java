/*
 * Copies settings from the Spring-bound config beans into static fields of ConfigConstants, so
 * code that reads those statics sees configured values once this bean has been initialized. Spring
 * calls afterPropertiesSet only after all four beans are injected. Several URLs are built by
 * appending fixed paths to a base value, so each base must be assigned before the fields derived
 * from it.
 */
package com.garralin.rescenter.base.config;

import com.garralin.config.MapConfig;
import com.garralin.config.ServiceConfig;
import com.garralin.dataserver.constants.ConfigConstants;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConfigLoader implements InitializingBean{

	@Autowired
	private RescenterConfig rescenterConfig;
	@Autowired
	private MapConfig mapConfig;
	@Autowired
	private ServiceConfig serviceConfig;
	@Autowired
	private StoragedbConfig storagedbConfig;

	@Override
	public void afterPropertiesSet() throws Exception {
		ConfigConstants.defaultServiceName = mapConfig.getDefaultServiceName();
		ConfigConstants.defaultCenterCoor = mapConfig.getDefaultCenterCoor();
		ConfigConstants.defaultMapServer = mapConfig.getDefaultMapServer();
		ConfigConstants.defaultMapServerInnerAddr = mapConfig.getDefaultMapServerInnerAddr();
		// The three URLs below reuse the inner address assigned just above and append to it
		// without adding a slash, so a base X gives X/styleInfo/save.do.
		ConfigConstants.saveStyleUrl = ConfigConstants.defaultMapServerInnerAddr + "/styleInfo/save.do";
		ConfigConstants.defaultSourceUrl = ConfigConstants.defaultMapServerInnerAddr + "/serverInfo/";
		ConfigConstants.generateTmpStyleUrl = ConfigConstants.defaultMapServerInnerAddr + "/styleInfo/tmp";
		ConfigConstants.urlArray = mapConfig.getUrlArray();
		ConfigConstants.pgUrl = storagedbConfig.getUrl();
		ConfigConstants.pgUsername = storagedbConfig.getUsername();
		ConfigConstants.pgPassword = storagedbConfig.getPassword();
		ConfigConstants.styleId = mapConfig.getDefaultStyleId();
		ConfigConstants.belongService = mapConfig.getDefaultServiceName();

		ConfigConstants.imeServerUrl=serviceConfig.getImeUrl();
		// Adds a trailing slash so the relative paths below join cleanly: a base X becomes X/ and
		// then X/rest/geocode/upload. The ime URL property must be set, because endsWith is called
		// on it.
		if(!ConfigConstants.imeServerUrl.endsWith("/")){
			ConfigConstants.imeServerUrl=ConfigConstants.imeServerUrl+"/";
		}
		ConfigConstants.imeGeoUploadUrl=ConfigConstants.imeServerUrl+"rest/geocode/upload";
		ConfigConstants.imeGeoBatchUrl=ConfigConstants.imeServerUrl+"rest/geocode/geobatch";
		ConfigConstants.imeGeoSavelUrl=ConfigConstants.imeServerUrl+"rest/geocode/batchSave";

		ConfigConstants.specialServerUrl=serviceConfig.getSpecialUrl();
		if(!ConfigConstants.specialServerUrl.endsWith("/")){
			ConfigConstants.specialServerUrl=ConfigConstants.specialServerUrl+"/";
		}
		// Unlike the two URLs above, the transmit URL is stored exactly as configured, with no
		// trailing slash added.
		ConfigConstants.transmitServerUrl=serviceConfig.getTransmitUrl();

		ConfigConstants.fullTextRetrieval=rescenterConfig.getFullTextRetrieval();
		ConfigConstants.regionLevel=rescenterConfig.getRegionLevel();

	}
}
