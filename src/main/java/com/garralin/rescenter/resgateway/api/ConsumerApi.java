/*
 * Static helpers that manage consumers through an admin HTTP endpoint, each building a path under
 * the caller's base URL and sending it through the shared pooled client. The lookup and create
 * calls decode the body on 200 or 201 and return null on 404. For any other status they log the
 * response and throw an Exception whose message is the raw body. The update, delete, ACL group and
 * key helpers send their request without inspecting the response. Group and key creation are
 * addressed by consumer name, so that consumer has to exist first.
 */
package com.garralin.rescenter.resgateway.api;

import com.garralin.rescenter.resgateway.model.KongConsumer;
import com.garralin.rescenter.resgateway.model.ListJson;
import com.garralin.rescenter.resgateway.model.ResponseResult;
import com.garralin.rescenter.resgateway.util.HTTPClientPool;
import com.garralin.rescenter.resgateway.util.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description：Consumer api
 */
public class ConsumerApi {

    private static Logger log = LoggerFactory.getLogger(ConsumerApi.class);

    /**
     * @Description: 获取所有Consumer
     */
    public static List<KongConsumer> findAllConsumer(String kongAdminUrl) throws Exception{

        // The body is parsed as a wrapper whose data field holds the array, and each element
        // becomes a KongConsumer; a 404 gives null rather than an empty list, so callers must
        // check for null.
        ResponseResult response = HTTPClientPool.getClient().httpGet(kongAdminUrl + "/consumers", "{}");
        if(response.getCode() == HttpStatus.SC_OK || response.getCode() == HttpStatus.SC_CREATED){
            ListJson lj = JSONUtil.json2Object(response.getResult(), ListJson.class);
            return JSONUtil.json2Array(lj.getData(), KongConsumer.class);
        }else if(response.getCode() == HttpStatus.SC_NOT_FOUND){
            return null;
        }else {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }


    /**
     * @Description: 获取Consumer
     */
    public static KongConsumer findConsumer(String kongAdminUrl, String consumerName) throws Exception{
        // consumerName is appended unencoded, so it must already be a valid single path segment
        // such as a username or id.
        ResponseResult response = HTTPClientPool.getClient().httpGet(kongAdminUrl + "/consumers/" + consumerName, "{}");
        if(response.getCode() == HttpStatus.SC_OK || response.getCode() == HttpStatus.SC_CREATED){
            return JSONUtil.json2Object(response.getResult(),  KongConsumer.class);
        }else if(response.getCode() == HttpStatus.SC_NOT_FOUND){
            return null;
        }else {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }

    /**
     * @Description: 创建Consumer
     */
    public static KongConsumer CreateConsumer(String kongAdminUrl, KongConsumer kongConsumer) throws Exception {
        ResponseResult response = HTTPClientPool.getClient().httpPost(kongAdminUrl + "/consumers", kongConsumer);
        if(response.getCode() == HttpStatus.SC_OK || response.getCode() == HttpStatus.SC_CREATED){
            // Returns the consumer decoded from the response body, not the argument that was sent.
            return JSONUtil.json2Object(response.getResult(),  KongConsumer.class);
        }else if(response.getCode() == HttpStatus.SC_NOT_FOUND){
            return null;
        }else {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }

    /**
     * @Description: 更新Consumer
     */
    public static void updateConsumer(String kongAdminUrl, KongConsumer kongConsumer) throws Exception {
            // The path uses the username; a null username is concatenated as the text null, which
            // gives base/consumers/null.
            HTTPClientPool.getClient().httpPut(kongAdminUrl + "/consumers/" + kongConsumer.getUsername(), kongConsumer);
    }

    /**
     * @Description: 删除Consumer
     */
    public static void deleteConsumer(String kongAdminUrl, String consumerName) throws Exception {
            HTTPClientPool.getClient().httpDelete(kongAdminUrl + "/consumers/" + consumerName, "{}");

    }

    /**
     * @Description: 创建Group(通过Consumer)
     */
    public static void createGroup(String kongAdminUrl, String consumerName, String groupName) throws Exception{

        Map<String,String> map = new HashMap<String, String>();
        // The ACL request body holds the single key group.
        map.put("group",groupName);
        HTTPClientPool.getClient().httpPost(kongAdminUrl + "/consumers/" + consumerName + "/acls/", map);
    }

    /**
     * @Description: 创建KeyAuth (通过Consumer)
     */
    public static void createDefaultKey(String kongAdminUrl, String consumerName) throws Exception {

        HTTPClientPool.getClient().httpPost(kongAdminUrl + "/consumers/" + consumerName + "/key-auth/", "{}");

    }
}
