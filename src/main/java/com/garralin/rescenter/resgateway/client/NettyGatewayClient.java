/*
 * Translates the platform's generic gateway operations into form-encoded POST calls against a
 * gateway admin API. The endpoint URLs are fixed at construction from the configured admin base
 * URL. Each remote operation serializes a bean or plain values with fastjson, posts them through
 * the shared HTTP client pool, and treats any status other than 200 as failure. That failure is
 * rethrown as a BusinessException carrying the gateway's message. Registering a route chains into
 * token registration, which is a save step followed by a bind step. Token unbinding and both
 * blacklist calls tolerate replies containing "不存在", so repeated calls do not fail.
 */
package com.garralin.rescenter.resgateway.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.rescenter.base.config.GatewayConfig;
import com.garralin.rescenter.resgateway.bean.GatewayRouteBean;
import com.garralin.rescenter.resgateway.bean.GatewayTokenBean;
import com.garralin.rescenter.resgateway.bean.NettyServiceBean;
import com.garralin.rescenter.resgateway.bean.NettyServiceTokenBean;
import com.garralin.rescenter.resgateway.bean.NettyTokenBean;
import com.garralin.rescenter.resgateway.bean.ServiceType;
import com.garralin.rescenter.resgateway.model.ResponseResult;
import com.garralin.rescenter.resgateway.util.HTTPClientPool;
import com.garralin.rescenter.resgateway.util.RouteIdUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-call state: apart from the logger, every field is an endpoint string set once in
 * the constructor.
 */
public class NettyGatewayClient extends GatewayClient {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private String addServiceUrl;
    private String deleteServiceUrl;
    private String saveTokenUrl;
    private String bindTokenUrl;

    private String unBindTokenUrl;

    private String deleteTokenUrl;

    private String addBlackUrl;
    private String deleteBlackUrl;

    public NettyGatewayClient(GatewayConfig config) {
        super(config);

        addServiceUrl = config.getAdminUrl() + "/service/add";
        deleteServiceUrl = config.getAdminUrl() + "/service/delete";
        saveTokenUrl = config.getAdminUrl() + "/token/save";
        bindTokenUrl = config.getAdminUrl() + "/token/bind";
        unBindTokenUrl = config.getAdminUrl() + "/token/unbind";
        deleteTokenUrl = config.getAdminUrl() + "/token/delete";
        addBlackUrl = config.getAdminUrl() + "/black/add";
        deleteBlackUrl = config.getAdminUrl() + "/black/delete";
    }

    @Override
    public String addRoute(GatewayRouteBean route) {
        // The route id comes from the type, the URL and the custom-VTS flag; the same id becomes
        // the service id here and the serviceId the token is bound to at the end.
        String routeid = RouteIdUtils.getRouteIdByUrl(route.getType(), route.getUrl(), route.isMapCustomVTS());

        NettyServiceBean serviceBean = new NettyServiceBean();
        serviceBean.setId(routeid);
        // Unit code 2 maps to "degree"; every other value, for example 1 or 0, falls back to
        // "meter".
        serviceBean.setUnit(route.getUnit() == 2 ? "degree" : "meter");
        serviceBean.setIsPublic(false);
        serviceBean.setUrl(route.getUrl());
        serviceBean.setName(route.getServiceName());
        serviceBean.setServerName(route.getServiceName());
        serviceBean.setUserid(route.getUserid());
        serviceBean.setUserName(route.getUsername());
        serviceBean.setUserOrg(route.getUserorg());
        serviceBean.setType(route.getType().getCode());
        // In this branch the gateway matches requests by regex rather than by plain URL. The
        // service name is inserted unescaped, so "tdt-vec" matches
        // ".../mapserver/data/tdt-vec/getData...", and any regex characters in a name act as regex
        // syntax.
        if(route.isMapCustomVTS()) {
            //http://host/mapserver/(label|data|vmap)/tdt-vec/(getMap|getMAP|getData|getDatas)
            String pattern = ".*/mapserver/(label|data|vmap)/" + route.getServiceName() + "/(getMap|getMAP|getData|getDatas).*";
            serviceBean.setPattern(pattern);
            serviceBean.setRouteType(NettyServiceBean.RouteType.regex);
        }
        ResponseResult responseResult = null;
        try {
            Map<String, String> params = new HashMap<>();
            String serviceJsonStr = JSON.toJSONString(serviceBean);
            params.put("service", serviceJsonStr);
            logger.info(serviceJsonStr);
            responseResult = HTTPClientPool.getClient().httpPostForm(addServiceUrl, params);
            // The body is parsed before the status check so the error message can be read from it.
            // A body that is not JSON makes parsing throw, and the catch below turns that into a
            // BusinessException too.
            JSONObject result = JSON.parseObject(responseResult.getResult());

            if (responseResult.getCode() != 200) {
                logger.error("错误代码：" + responseResult.getCode() + "， 错误信息：" + responseResult.getResult());
                throw new BusinessException(result.getString("message"));
            }
        } catch (Exception e) {
            logger.error("网关注册服务错误：", e);
            throw new BusinessException("网关注册服务错误，" + e.getMessage());
        }


        GatewayTokenBean token = new GatewayTokenBean();
        token.setUserorg(route.getUserorg());
        token.setUsername(route.getUsername());
        token.setRouteId(routeid);
        token.setStatus(1);
        token.setToken(route.getToken());
        token.setUserid(route.getUserid());

        // Runs only after the service was added, because the bind step inside addToken refers to
        // routeid; a failure there propagates out of addRoute as a BusinessException.
        addToken(token);
        return routeid;
    }

    @Override
    public void deleteRoute(ServiceType serviceType, String routeId) {
        ResponseResult responseResult = null;
        try {
            // Only the route id is sent; serviceType is not used. Unlike deleteToken, a reply
            // containing "不存在" still throws here.
            Map<String, String> params = new HashMap<>();
            params.put("id", routeId);
            responseResult = HTTPClientPool.getClient().httpPostForm(deleteServiceUrl, params);
            JSONObject result = JSON.parseObject(responseResult.getResult());
            if (responseResult.getCode() != 200) {
                logger.error("错误代码：" + responseResult.getCode() + "， 错误信息：" + responseResult.getResult());
                throw new BusinessException(result.getString("message"));
            }
        } catch (Exception e) {
            logger.error("网关删除服务错误：", e);
            throw new BusinessException("网关删除服务错误，" + e.getMessage());
        }
    }

    @Override
    public void addToken(GatewayTokenBean token) {

        NettyTokenBean tokenBean = new NettyTokenBean();
        // The token string itself serves as the gateway's token id, so the save call and the bind
        // call below are keyed by the same value.
        tokenBean.setId(token.getToken());
        tokenBean.setUserid(token.getUserid());
        tokenBean.setUserName(token.getUsername());
        tokenBean.setUserOrg(token.getUserorg());
        ResponseResult responseResult = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("auth", JSON.toJSONString(tokenBean));
            responseResult = HTTPClientPool.getClient().httpPostForm(saveTokenUrl, params);
            JSONObject result = JSON.parseObject(responseResult.getResult());

            if (responseResult.getCode() != 200) {
                logger.error("错误代码：" + responseResult.getCode() + "， 错误信息：" + responseResult.getResult());
                throw new BusinessException(result.getString("message"));
            }
        } catch (Exception e) {
            logger.error("网关注册token错误：", e);
            throw new BusinessException("网关注册token错误，" + e.getMessage());
        }


        // The second call binds the saved token to the route's service, always with status 1,
        // passing mask and referer through as filter and referer. It runs only if the save call
        // succeeded, since a failed save throws first.
        NettyServiceTokenBean serviceTokenBean = new NettyServiceTokenBean();
        serviceTokenBean.setServiceId(token.getRouteId());
        serviceTokenBean.setStatus(1);
        serviceTokenBean.setFilter(token.getMask());
        serviceTokenBean.setReferer(token.getReferer());
        responseResult = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("service", JSON.toJSONString(serviceTokenBean));
            params.put("token", token.getToken());
            responseResult = HTTPClientPool.getClient().httpPostForm(bindTokenUrl, params);
            JSONObject result = JSON.parseObject(responseResult.getResult());

            if (responseResult.getCode() != 200) {
                logger.error("错误代码：" + responseResult.getCode() + "， 错误信息：" + responseResult.getResult());
                throw new BusinessException(result.getString("message"));
            }
        } catch (Exception e) {
            logger.error("网关注册token错误：", e);
            throw new BusinessException("网关注册token错误，" + e.getMessage());
        }
    }

    @Override
    public void deleteToken(String token, String routeId) {
        // Unbinds the token from this one service only; the token record created by the save call
        // in addToken is left in place.
        ResponseResult responseResult = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("serviceId", routeId);
            params.put("token", token);
            responseResult = HTTPClientPool.getClient().httpPostForm(unBindTokenUrl, params);
            JSONObject result = JSON.parseObject(responseResult.getResult());
            //忽略不存在的token，作为幂等的异常
            if (responseResult.getCode() == 200) {
                return;
            } else {
                logger.error("错误代码：" + responseResult.getCode() + "， 错误信息：" + responseResult.getResult());
                // This is a plain substring test on the raw body, so any non-200 reply whose text
                // contains "不存在" anywhere returns normally instead of throwing.
                if (responseResult.getResult().contains("不存在")) return;
                throw new BusinessException(result.getString("message"));
            }
        } catch (Exception e) {
            logger.error("网关解绑服务和token错误：", e);
            throw new BusinessException("网关解绑服务和token错误，" + e.getMessage());
        }
    }

    @Override
    public void updateToken(GatewayTokenBean token) {
        // Posts to the same bind endpoint as addToken's second step, but takes the status from the
        // caller instead of fixing it at 1. The token is not saved again first.
        NettyServiceTokenBean serviceTokenBean = new NettyServiceTokenBean();
        serviceTokenBean.setServiceId(token.getRouteId());
        serviceTokenBean.setStatus(token.getStatus());
        serviceTokenBean.setFilter(token.getMask());
        serviceTokenBean.setReferer(token.getReferer());
        ResponseResult responseResult = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("service", JSON.toJSONString(serviceTokenBean));
            params.put("token", token.getToken());
            responseResult = HTTPClientPool.getClient().httpPostForm(bindTokenUrl, params);
            JSONObject result = JSON.parseObject(responseResult.getResult());

            if (responseResult.getCode() != 200) {
                logger.error("错误代码：" + responseResult.getCode() + "， 错误信息：" + responseResult.getResult());
                throw new BusinessException(result.getString("message"));
            }
        } catch (Exception e) {
            logger.error("网关更新token错误：", e);
            throw new BusinessException("网关更新token错误，" + e.getMessage());
        }
    }

    @Override
    public boolean checkGateway() {
        //根据配置文件判断是否启用网关
        boolean result = config.getType() != null;
        if (!result) logger.info("未启用网关");
        return result;
    }

    @Override
    public void addBlack(String ip) {
        ResponseResult responseResult = null;
        try {
            Map<String, String> params = new HashMap<>();
            // The address is sent under the key "ip", while deleteBlack sends it under "host".
            params.put("ip", ip);

            responseResult = HTTPClientPool.getClient().httpPostForm(addBlackUrl, params);
            JSONObject result = JSON.parseObject(responseResult.getResult());
            //忽略“不存在”的错误，作为幂等处理
            if (responseResult.getCode() == 200) {
                return;
            } else {
                logger.error("错误代码：" + responseResult.getCode() + "， 错误信息：" + responseResult.getResult());
                // The same raw-body substring test as in deleteToken applies: a non-200 reply
                // containing "不存在" is treated as success.
                if (responseResult.getResult().contains("不存在")) return;
                throw new BusinessException(result.getString("message"));
            }
        } catch (Exception e) {
            logger.error("添加黑名单错误：", e);
            throw new BusinessException("添加黑名单错误，" + e.getMessage());
        }
    }


    @Override
    public void deleteBlack(String ip) {
        ResponseResult responseResult = null;
        try {
            Map<String, String> params = new HashMap<>();
            // Removal sends the address under "host"; a non-200 reply containing "不存在" returns
            // normally, so deleting an address twice does not throw.
            params.put("host", ip);
            responseResult = HTTPClientPool.getClient().httpPostForm(deleteBlackUrl, params);
            JSONObject result = JSON.parseObject(responseResult.getResult());
            //忽略“不存在”的错误，作为幂等处理
            if (responseResult.getCode() == 200) {
                return;
            } else {
                logger.error("错误代码：" + responseResult.getCode() + "， 错误信息：" + responseResult.getResult());
                if (responseResult.getResult().contains("不存在")) return;
                throw new BusinessException(result.getString("message"));
            }
        } catch (Exception e) {
            logger.error("删除黑名单错误：", e);
            throw new BusinessException("删除黑名单错误，" + e.getMessage());
        }
    }
}
