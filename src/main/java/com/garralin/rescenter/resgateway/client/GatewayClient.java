package com.garralin.rescenter.resgateway.client;

import com.garralin.rescenter.base.config.GatewayConfig;
import com.garralin.rescenter.resgateway.bean.GatewayRouteBean;
import com.garralin.rescenter.resgateway.bean.GatewayTokenBean;
import com.garralin.rescenter.resgateway.bean.ServiceType;

/**
 * 网关客户端
 */
public abstract class GatewayClient {
    /**
     * Package-private so that subclasses in this package can read the admin URL and gateway type.
     */
    GatewayConfig config;

    /**
     * Implementations may read config in their constructor, so it must not be null.
     */
    public GatewayClient(GatewayConfig config) {
        this.config=config;
    }

    /**
     * 添加路由，并返回路由ID
     * @param routeBean
     */
    public abstract String addRoute(GatewayRouteBean routeBean);

    /**
     * 删除路由
     * @param serviceType
     * @param routeId
     */
    public abstract void deleteRoute(ServiceType serviceType, String routeId);

    /**
     * 添加访问令牌
     * @param token
     */
     public abstract void addToken(GatewayTokenBean token);

    /**
     * 删除访问令牌
     * @param token
     * @param routeId
     */
    public abstract void deleteToken(String token,String routeId);

    /**
     * 更新访问令牌
     * @param token
     */
    public abstract void updateToken(GatewayTokenBean token);

    /**
     * 校验网关是否可用（校验网关是否需要启用）
     * @return
     */
    public abstract boolean checkGateway();

    /**
     * 添加ip黑名单
     * @param ip
     */
    public abstract void addBlack(String ip);

    /**
     * 删除ip黑名单
     * @param ip
     */
    public abstract void deleteBlack(String ip);
}
