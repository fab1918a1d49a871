/*
 * Static helpers for the targets under a named upstream, sent through the shared pooled client to
 * paths nested below base/upstreams/{name}. Listing decodes typed KongTarget objects, while
 * creation returns the response as a generic map. Both accept 200 or 201, return null on 404 and
 * log then throw otherwise. Deletion and the health setters send their request without inspecting
 * the response.
 */
package com.garralin.rescenter.resgateway.api;

import com.garralin.rescenter.resgateway.model.KongTarget;
import com.garralin.rescenter.resgateway.model.ListJson;
import com.garralin.rescenter.resgateway.model.ResponseResult;
import com.garralin.rescenter.resgateway.util.HTTPClientPool;
import com.garralin.rescenter.resgateway.util.JSONUtil;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description：Target api
 */
public class TargetApi {

    private static Logger log = LoggerFactory.getLogger(TargetApi.class);

    /**
     * @Description: 获取UpStream下的所有Target
     */
    public static List<KongTarget> findTarget(String kongAdminUrl, String upStreamName) throws Exception{

        // A null result means the upstream path returned 404, which callers must tell apart from
        // an empty list.
        ResponseResult response = HTTPClientPool.getClient().httpGet(kongAdminUrl + "/upstreams/" + upStreamName + "/targets", "{}");
        if(response.getCode() == HttpStatus.SC_OK || response.getCode() == HttpStatus.SC_CREATED){
            ListJson sj = JSONUtil.json2Object(response.getResult(), ListJson.class);
            return JSONUtil.json2Array(sj.getData(), KongTarget.class);
        }else if(response.getCode() == HttpStatus.SC_NOT_FOUND){
            return null;
        }else {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }

    /**
     * @Description: 创建Target到UpStream
     */
    public static Map<String, Object> CreateTarget(String kongAdminUrl, String upStreamName, KongTarget kongTarget) throws Exception{
        ResponseResult response = HTTPClientPool.getClient().httpPost(kongAdminUrl + "/upstreams/" + upStreamName + "/targets", kongTarget);

        if(response.getCode() == HttpStatus.SC_OK || response.getCode() == HttpStatus.SC_CREATED){
            // The created target comes back as an untyped map decoded from the body, not as a
            // KongTarget.
            return JSONUtil.json2Object(response.getResult());
        }else if(response.getCode() == HttpStatus.SC_NOT_FOUND){
            return null;
        }else {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }


    /**
     * @Description: 删除target
     */
    public static void deleteUpStream(String kongAdminUrl, String upStreamName, String targetID) throws Exception{

            // Removes one target, addressed as base/upstreams/{upStreamName}/targets/{targetID}.
            HTTPClientPool.getClient().httpDelete(kongAdminUrl + "/upstreams/" + upStreamName + "/targets/" + targetID, "{}");
    }

    /**
     * @Description: 设置target为成功
     */
    public static void setTargetHealthy(String kongAdminUrl, String upStreamName, String targetID) throws Exception{

            // The pieces join into one path: with upstream u1 and target t9 the request goes to
            // base/upstreams/u1/targets/t9/healthy, posting an empty JSON object.
            HTTPClientPool.getClient().httpPost(kongAdminUrl + "/upstreams/" + upStreamName + "/" + "targets" + "/" + targetID + "/healthy", "{}");
    }


    /**
     * @Description: 设置target为失败
     */
    public static void setTargetUnhealthy(String kongAdminUrl, String upStreamName, String targetID) throws Exception{

            // Same path as the healthy call but ending in /unhealthy, again with an empty JSON
            // body.
            HTTPClientPool.getClient().httpPost(kongAdminUrl + "/upstreams/" + upStreamName + "/" + "targets" + "/" + targetID + "/unhealthy", "{}");
    }
}
