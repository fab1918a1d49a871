/*
 * Static helpers that manage upstreams through an admin HTTP endpoint using the shared pooled
 * client, building paths under the caller's base URL. Read and create calls return untyped maps
 * instead of KongUpStream objects. They treat 200 and 201 as success, return null on 404, and log
 * then throw on any other status with the raw body as the message. Update and delete send their
 * request without checking the response.
 */
package com.garralin.rescenter.resgateway.api;

import com.garralin.rescenter.resgateway.model.KongUpStream;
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
 * @Description：UpStream api
 */
public class UpStreamApi {

    private static Logger log = LoggerFactory.getLogger(UpStreamApi.class);

    /**
     * @Description: 获取所有UpStream
     */
    public static List<Map<String, Object>> findAllUpStream(String kongAdminUrl) throws Exception{

        ResponseResult response = HTTPClientPool.getClient().httpGet(kongAdminUrl + "/upstreams", "{}");
        if(response.getCode() == HttpStatus.SC_OK || response.getCode() == HttpStatus.SC_CREATED){
            ListJson sj = JSONUtil.json2Object(response.getResult(), ListJson.class);
            // The one-argument json2Array form is used, so each upstream in the data field becomes
            // a generic map.
            return JSONUtil.json2Array(sj.getData());
        }else if(response.getCode() == HttpStatus.SC_NOT_FOUND){
            return null;
        }else {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }

    /**
     * @Description: 获取UpStream
     */
    public static Map<String, Object> findUpStream(String kongAdminUrl, String upStreamName) throws Exception{
        // upStreamName is appended unencoded as one path segment.
        ResponseResult response = HTTPClientPool.getClient().httpGet(kongAdminUrl + "/upstreams/" + upStreamName, "{}");
        if(response.getCode() == HttpStatus.SC_OK || response.getCode() == HttpStatus.SC_CREATED){
            return JSONUtil.json2Object(response.getResult());
        }else if(response.getCode() == HttpStatus.SC_NOT_FOUND){
            return null;
        }else {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }

    /**
     * @Description: 创建UpStream
     */
    public static Map<String, Object> CreateUpStream(String kongAdminUrl, KongUpStream kongUpStream) throws Exception{
        // Posts the typed KongUpStream but returns the created upstream as the map decoded from
        // the response body.
        ResponseResult response = HTTPClientPool.getClient().httpPost(kongAdminUrl + "/upstreams", kongUpStream);
        if(response.getCode() == HttpStatus.SC_OK || response.getCode() == HttpStatus.SC_CREATED){
            return JSONUtil.json2Object(response.getResult());
        }else if(response.getCode() == HttpStatus.SC_NOT_FOUND){
            return null;
        }else {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }

    /**
     * @Description: 更新UpStream
     */
    public static void updateUpStream(String kongAdminUrl, KongUpStream kongUpStream) throws Exception {
            // The PUT path takes the name from the object, so a null name would address
            // base/upstreams/null.
            HTTPClientPool.getClient().httpPut(kongAdminUrl + "/upstreams/" + kongUpStream.getName(), kongUpStream);
    }

    /**
     * @Description: 删除UpStream
     */
    public static void deleteUpStream(String kongAdminUrl, String upStreamName) throws Exception{

            // The delete status is discarded, so a missing upstream and a successful delete look
            // the same to callers.
            HTTPClientPool.getClient().httpDelete(kongAdminUrl + "/upstreams/" + upStreamName, "{}");
    }
}
