/*
 * Implements IGatewayService by forwarding each call to the client from GatewayManager, after
 * first calling checkGateway on it. When that check returns false, each method returns at once
 * (null for addRouteByService), and nothing reaches the gateway or the database. Route ids for url
 * deletion come from RouteIdUtils, while name-based deletion builds the id as the name plus "--".
 * Token add and delete also keep the TbresToken table in step, saving a row after the gateway add
 * and removing it by token and serviceId after the gateway delete. updateToken touches only the
 * gateway.
 */
package com.garralin.rescenter.resgateway.service.impl;

import com.garralin.config.ServiceConfig;
import com.garralin.rescenter.resgateway.bean.GatewayRouteBean;
import com.garralin.rescenter.resgateway.bean.GatewayTokenBean;
import com.garralin.rescenter.resgateway.bean.ServiceSource;
import com.garralin.rescenter.resgateway.bean.ServiceType;
import com.garralin.rescenter.resgateway.client.GatewayManager;
import com.garralin.rescenter.resgateway.dao.TbresTokenDao;
import com.garralin.rescenter.resgateway.dto.TbresToken;
import com.garralin.rescenter.resgateway.service.IGatewayService;
import com.garralin.rescenter.resgateway.util.RouteIdUtils;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GatewayServiceImpl implements IGatewayService {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private GatewayManager gatewayManager;

    @Autowired
    private ServiceConfig serviceConfig;

    @Autowired
    private TbresTokenDao tokenDao;

    @Override
    public String addRouteByService(GatewayRouteBean service) {
        if (!gatewayManager.getClient().checkGateway()) {
            return null;
        }
        // For a custom map service, the caller's url is replaced by one built from the configured
        // transmit url. For example, base X and name roads give X/mapserver/vmap/roads/getMap, and
        // the source becomes usercenter. The passed bean itself is changed.
        if (service.isMapCustomVTS()) {
            // 自定义矢量数据服务路由处理
            String url = serviceConfig.getTransmitUrl() +
                    "/mapserver/vmap/" + service.getServiceName() + "/getMap";
            service.setUrl(url);
            service.setSource(ServiceSource.usercenter);
        }
        return gatewayManager.getClient().addRoute(service);
    }

    /**
     * 根据服务类型和服务url删除路由
     *
     * @param serviceType 服务类型
     * @param serviceUrl  服务url
     */
    @Override
    public void deleteRouteByUrl(ServiceType serviceType, String serviceUrl) {
        if (!gatewayManager.getClient().checkGateway()) {
            return;
        }
        // Derives the route id from type and url, then goes through deleteRouteById, which repeats
        // the gateway check.
        String routeId = RouteIdUtils.getRouteIdByUrl(serviceType, serviceUrl, false);
        deleteRouteById(serviceType, routeId);
    }

    @Override
    public void deleteRouteById(ServiceType serviceType, String routeid) {
        if (!gatewayManager.getClient().checkGateway()) {
            return;
        }
        gatewayManager.getClient().deleteRoute(serviceType, routeid);
    }

    @Override
    public void deleteRouteByVTSName(String serviceName) {
        if (!gatewayManager.getClient().checkGateway()) {
            return;
        }
        // The route id is the service name with "--" appended, e.g. roads becomes roads--, always
        // under ServiceType.VTS.
        deleteRouteById(ServiceType.VTS, serviceName + "--");
    }

    /**
     * 新增token
     *
     * @param token
     */
    @Override
    public void addToken(GatewayTokenBean token) {
        if (!gatewayManager.getClient().checkGateway()) {
            return;
        }
        // The gateway call comes first, so if it throws, no TbresToken row is saved.
        gatewayManager.getClient().addToken(token);

        // 添加 resgateway-token 数据
        Date now = new Date();
        // The row comes from toResToken followed by toTbresToken. Its serviceId is then taken from
        // the bean's resId.
        TbresToken tbresToken = token.toResToken().toTbresToken();
        tbresToken.setServiceId(token.getResId());
        tbresToken.setCreateTime(new Date());
        tbresToken.setUpdateTime(tbresToken.getCreateTime());
        tbresToken.setStatus(token.getStatus());
        // Both times end up equal to now, replacing the values set two lines above.
        tbresToken.setCreateTime(now);
        tbresToken.setUpdateTime(now);
        tbresToken.setUserid(token.getUserid());
        tokenDao.save(tbresToken);
    }

    @Override
    public void updateToken(GatewayTokenBean token) {
        if (!gatewayManager.getClient().checkGateway()) {
            return;
        }
        // Only the gateway changes; no TbresToken row is touched here.
        gatewayManager.getClient().updateToken(token);
    }

    @Override
    public void deleteToken(String token, String routeid, String serviceId) {
        if (!gatewayManager.getClient().checkGateway()) {
            return;
        }
        // The gateway delete uses the route id, while the local delete uses token and serviceId. A
        // row for the same token under another service therefore stays.
        gatewayManager.getClient().deleteToken(token, routeid);

        // 删除 resgateway-token 数据
        tokenDao.deleteByTokenAndServiceId(token, serviceId);
    }
}
