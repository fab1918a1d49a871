/*
 * Declares gateway operations: adding a route from a GatewayRouteBean, deleting routes by url, by
 * name or by id, and adding, updating or deleting tokens. GatewayServiceImpl implements it.
 */
package com.garralin.rescenter.resgateway.service;

import com.garralin.rescenter.resgateway.bean.GatewayRouteBean;
import com.garralin.rescenter.resgateway.bean.GatewayTokenBean;
import com.garralin.rescenter.resgateway.bean.ServiceType;

/**
 * 用于完成网关操作的服务接口
 */
public interface IGatewayService {

    /**
     * Returns whatever the gateway client returns for the new route; the implementation returns
     * null when the gateway check fails.
     */
    String addRouteByService(GatewayRouteBean service);
    void deleteRouteByUrl(ServiceType serviceType,String serviceUrl);
    void deleteRouteByVTSName(String serviceName);

    void deleteRouteById(ServiceType serviceType, String routeid);

    /**
     * 新增token
     * @param token
     */
    void addToken(GatewayTokenBean token);

    /**
     * 更新token。
     * @param token
     */
    void updateToken(GatewayTokenBean token);

    /**
     * 删除token
     * @param token Token编码
     * @param routeId 路由Id
     */
    void deleteToken(String token,String routeId, String serviceId);
}
