/*
 * Static helpers that manage services through an admin HTTP endpoint using the shared pooled
 * client, with each path built under the caller's base URL. The lookups treat only 200 as success,
 * while creation also accepts 201. All three return null on 404 and log then throw on any other
 * status, using the raw body as the message. Update, delete and plugin addition send the request
 * and do not inspect the response.
 */
package com.garralin.rescenter.resgateway.api;

import com.garralin.rescenter.resgateway.model.KongService;
import com.garralin.rescenter.resgateway.model.ListJson;
import com.garralin.rescenter.resgateway.model.ResponseResult;
import com.garralin.rescenter.resgateway.model.plugin.Plugin;
import com.garralin.rescenter.resgateway.util.HTTPClientPool;
import com.garralin.rescenter.resgateway.util.JSONUtil;

import java.util.List;

import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description：service api
 */
public class ServiceApi {

    private static Logger log = LoggerFactory.getLogger(ServiceApi.class);

    /**
     * @Description: 获取所有Service
     */
    public static List<KongService> findAllService(String kongAdminUrl) throws Exception{

        // A 201 here falls into the error branch, as does any status other than 200 and 404.
        ResponseResult response = HTTPClientPool.getClient().httpGet(kongAdminUrl + "/services", "{}");
        if(response.getCode() == HttpStatus.SC_OK){
            // The list sits in the wrapper's data field and is converted element by element into
            // KongService objects.
            ListJson sj = JSONUtil.json2Object(response.getResult(), ListJson.class);
            return JSONUtil.json2Array(sj.getData(), KongService.class);
        }else if(response.getCode() == HttpStatus.SC_NOT_FOUND){
            return null;
        }else {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }


    /**
     * @Description: 获取Service（ID或者name）
     */
    public static KongService findService(String kongAdminUrl, String serviceName) throws Exception{
        ResponseResult response = HTTPClientPool.getClient().httpGet(kongAdminUrl + "/services/" + serviceName, "{}");
        if(response.getCode() == HttpStatus.SC_OK){
            return JSONUtil.json2Object(response.getResult(),  KongService.class);
        }else if(response.getCode() == HttpStatus.SC_NOT_FOUND){
            return null;
        }else {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }

    /**
     * @Description: 创建Service
     */
    public static KongService CreateService(String kongAdminUrl, KongService kongService) throws Exception{
        // Uses the three-argument post overload, passing null as its last argument, unlike the
        // two-argument form the other create helpers call.
        ResponseResult response = HTTPClientPool.getClient().httpPost(kongAdminUrl + "/services", kongService, null);
        if(response.getCode() == HttpStatus.SC_OK || response.getCode() == HttpStatus.SC_CREATED){
            return JSONUtil.json2Object(response.getResult(),  KongService.class);
        }else if(response.getCode() == HttpStatus.SC_NOT_FOUND){
            return null;
        }else {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }

    /**
     * @Description: 更新SERVICE
     */
    public static void updateService(String kongAdminUrl, KongService kongService) throws Exception {
            // The PUT path is keyed by the service name taken from the object, so the name must be
            // set before calling.
            HTTPClientPool.getClient().httpPut(kongAdminUrl + "/services/" + kongService.getName(), kongService);
    }

    /**
     * @Description: 删除服务
     */
    public static void deleteService(String kongAdminUrl, String serviceName) throws Exception{
            HTTPClientPool.getClient().httpDelete(kongAdminUrl + "/services/" + serviceName, "{}");
    }

    /**
     * @Description: 添加插件到service
     */
    public static void addPlugin(String kongAdminUrl, String serviceName, Plugin plugin) throws Exception{
        // Attaches the plugin at base/services/{serviceName}/plugins; the outcome is not checked.
        HTTPClientPool.getClient().httpPost(kongAdminUrl + "/services/" + serviceName + "/plugins", plugin);
    }
}
