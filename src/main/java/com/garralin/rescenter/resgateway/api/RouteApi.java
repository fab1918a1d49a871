/*
 * Static helpers that manage routes through an admin HTTP endpoint using the shared pooled client,
 * building each path from the caller's base URL. Lookups and creation decode the body on success
 * and return null on 404. On any other status they log and throw, with the raw body as the
 * message. Deletion checks the status, while update and plugin addition send without inspecting
 * the response.
 */
package com.garralin.rescenter.resgateway.api;

import com.garralin.rescenter.resgateway.model.KongRoute;
import com.garralin.rescenter.resgateway.model.ListJson;
import com.garralin.rescenter.resgateway.model.ResponseResult;
import com.garralin.rescenter.resgateway.model.plugin.Plugin;
import com.garralin.rescenter.resgateway.util.HTTPClientPool;
import com.garralin.rescenter.resgateway.util.JSONUtil;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description：Route api
 */
public class RouteApi {

    private static Logger log = LoggerFactory.getLogger(RouteApi.class);

    /**
     * @Description: 获取所有Route
     */
    public static List<KongRoute> findAllRoute(String kongAdminUrl, Map<String,String> filter) throws Exception{

        // The filter map is handed to the GET call in place of the empty JSON string the other
        // lookups pass; only 200 counts as success here, so a 201 would throw.
        ResponseResult response = HTTPClientPool.getClient().httpGet(kongAdminUrl + "/routes", filter);
        if(response.getCode() == HttpStatus.SC_OK){
            ListJson sj = JSONUtil.json2Object(response.getResult(), ListJson.class);
            return JSONUtil.json2Array(sj.getData(), KongRoute.class);
        }else if(response.getCode() == HttpStatus.SC_NOT_FOUND){
            return null;
        }else {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }


    /**
     * @Description: 获取Route（ID或者name）
     */
    public static KongRoute findRoute(String kongAdminUrl, String routeName) throws Exception{
        // routeName may be an id or a name and is appended unencoded as one path segment.
        ResponseResult response = HTTPClientPool.getClient().httpGet(kongAdminUrl + "/routes/" + routeName, "{}");
        if(response.getCode() == HttpStatus.SC_OK || response.getCode() == HttpStatus.SC_CREATED){
            return JSONUtil.json2Object(response.getResult(),  KongRoute.class);
        }else if(response.getCode() == HttpStatus.SC_NOT_FOUND){
            return null;
        }else {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }

    /**
     * @Description: 创建Route
     */
    public static KongRoute CreateRoute(String kongAdminUrl, KongRoute kongRoute) throws Exception{
        ResponseResult response = HTTPClientPool.getClient().httpPost(kongAdminUrl + "/routes", kongRoute);

        if(response.getCode() == HttpStatus.SC_OK || response.getCode() == HttpStatus.SC_CREATED){
            // Returns the route as decoded from the response rather than the object passed in.
            return JSONUtil.json2Object(response.getResult(),  KongRoute.class);
        }else if(response.getCode() == HttpStatus.SC_NOT_FOUND){
            return null;
        }else {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }

    /**
     * @Description: 更新Route
     */
    public static void updateRoute(String kongAdminUrl, KongRoute kongRoute) throws Exception {
            // Update is addressed by the route's name, so a route with a null name would target
            // base/routes/null.
            HTTPClientPool.getClient().httpPut(kongAdminUrl + "/routes/" + kongRoute.getName(), kongRoute);
    }

    /**
     * @Description: 删除路由
     */
    public static void deleteRoute(String kongAdminUrl, String routeName) throws Exception{
            ResponseResult response = HTTPClientPool.getClient().httpDelete(kongAdminUrl + "/routes/" + routeName, "{}");
            // Both 204 and 404 count as success, so deleting a route that is already gone returns
            // normally; any other code, even 200, is logged and thrown.
            if(response.getCode() != HttpStatus.SC_NO_CONTENT && response.getCode() != HttpStatus.SC_NOT_FOUND){
                log.error("返回结果：" + response.toString());
                throw new Exception(response.getResult());
            }
    }

    /**
     * @Description: 添加插件
     */
    public static void addPlugin(String kongAdminUrl, String routeName, Plugin plugin) throws Exception{
        HTTPClientPool.getClient().httpPost(kongAdminUrl + "/routes/" + routeName + "/plugins", plugin);
    }
}
