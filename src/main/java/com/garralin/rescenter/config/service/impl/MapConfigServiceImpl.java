/*
 * Assembles the map parameters sent to the client, mostly from static ConfigConstants values. When
 * a default service is available, its name and center override the constants. The center is
 * rewritten from the stored value to an "x,y" string. The forwarding URL is filled in only when a
 * gateway type is configured.
 */
package com.garralin.rescenter.config.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.utils.PointUtils;
import com.garralin.config.ProjectConfig;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.rescenter.base.config.GatewayConfig;
import com.garralin.rescenter.config.service.IMapConfigService;
import com.garralin.rescenter.service.dto.TbimeCustomService;
import com.garralin.rescenter.service.service.IBaseServiceService;

import org.apache.commons.lang.StringUtils;
import org.locationtech.jts.geom.Point;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MapConfigServiceImpl implements IMapConfigService {

    /**
     * Optional bean; when it is absent, no default service is looked up and the constant defaults
     * are used.
     */
    @Autowired(required=false)
    IBaseServiceService baseServiceService;

    @Autowired
    ProjectConfig projectConfig;

    @Autowired
    GatewayConfig gatewayConfig;

    @Override
    public JSONObject getMapParams(String belongService) {
        JSONObject params = new JSONObject();
        TbimeCustomService service = null;
        // The default service is fetched only when belongService is null or empty. A non-empty
        // value skips the lookup and leaves the constant defaults in place.
        if(baseServiceService != null && !StringUtils.isNotEmpty(belongService)) {
            service = baseServiceService.getDefaultService();
        }
        String defaultServiceName = ConfigConstants.defaultServiceName;
        String defaultCenterCoor = ConfigConstants.defaultCenterCoor;
        if(service != null) {
            defaultServiceName = service.getServiceName();
            if(StringUtils.isNotEmpty(service.getCenter())) {
                defaultCenterCoor = service.getCenter();
                // The stored center is parsed into a Point and rewritten as X and Y joined by a
                // comma; for example, X 120.1 and Y 30.2 give "120.1,30.2".
                Point center = PointUtils.getPointByWkt(defaultCenterCoor);
                defaultCenterCoor = center.getX() + "," + center.getY();
            }
        }

        params.put("defaultMapServer", ConfigConstants.defaultMapServer);
        params.put("generateTmpStyleUrl", ConfigConstants.generateTmpStyleUrl);
        params.put("defaultSourceUrl", ConfigConstants.defaultSourceUrl);
        params.put("defaultCenterCoor", defaultCenterCoor);
        params.put("defaultSourceName", defaultServiceName);
        params.put("styleId", ConfigConstants.styleId);
        params.put("belongService", ConfigConstants.belongService);
        params.put("xqstyleId", ConfigConstants.xqstyleId);
        params.put("xqbelongService", ConfigConstants.xqbelongService);
        params.put("urlArray", ConfigConstants.urlArray);
        params.put("loginModel", projectConfig.getLoginModel());

        // With no gateway type configured, transmitServerUrl is set to null instead of the
        // configured URL.
        if(gatewayConfig.getType() == null) {
            params.put("transmitServerUrl",null);
        } else {
            params.put("transmitServerUrl", ConfigConstants.transmitServerUrl);
        }

        return params;
    }
}
