/*
 * Spring bean that builds one gateway client on the first call and returns that same instance
 * afterwards.
 */
package com.garralin.rescenter.resgateway.client;

import com.garralin.rescenter.base.bean.GatewayType;
import com.garralin.rescenter.base.config.GatewayConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 按 gateway.type 提供网关客户端; 未配置类型时返回 checkGateway() 为 false 的客户端
 */
@Component
public class GatewayManager {
    @Autowired
    private GatewayConfig config;

    private GatewayClient client;

    /**
     * synchronized so that concurrent first calls create only one client. The type is read only
     * once, so a later config change is not seen.
     */
    public synchronized GatewayClient getClient() {
        if (client == null) {
            // Any type other than kong, including an unset one, gets NettyGatewayClient.
            client = config.getType() == GatewayType.kong ? new KongGatewayClient(config) : new NettyGatewayClient(config);
        }
        return client;
    }
}
