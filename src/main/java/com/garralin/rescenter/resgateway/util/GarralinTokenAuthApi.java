/*
 * Static helpers that send token and service records to one admin endpoint, which is the given
 * admin URL plus a fixed plugin path, through the shared HTTPClientPool client. Create and update
 * serialize the bean to a JSON body sent by POST or PUT, while the deletes send DELETE with the
 * route id or key in the query string. A status outside the accepted set is logged and thrown as a
 * plain Exception whose message is the response body.
 */
package com.garralin.rescenter.resgateway.util;

import com.garralin.rescenter.resgateway.bean.KongResServiceBean;
import com.garralin.rescenter.resgateway.bean.KongResTokenBean;
import com.garralin.rescenter.resgateway.model.ResponseResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GarralinTokenAuthApi {
    static private Logger log = LoggerFactory.getLogger(GarralinTokenAuthApi.class);

    private static final String pluginPath = "/garralin-token-auth";

    //plugins
    static public void createToken(String kongAdminUrl, KongResTokenBean token) throws Exception {
        // Either 200 or 201 counts as success; the bean is not a String, so httpPost serializes it
        // to JSON instead of checking it.
        ResponseResult response = HTTPClientPool.getClient().httpPost(kongAdminUrl + pluginPath, token);
        if (response.getCode() != 200 && response.getCode() != 201) {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }

    static public void updateToken(String kongAdminUrl, KongResTokenBean token) throws Exception {
        // Both 200 and 201 count as success on update; any other code is logged and rethrown with
        // the response body as the message.
        ResponseResult response = HTTPClientPool.getClient().httpPut(kongAdminUrl + pluginPath, token);
        if (response.getCode() != 200 && response.getCode() != 201) {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }

    static public void createService(String kongAdminUrl, KongResServiceBean serviceBean) throws Exception {
        // Posts to the same URL as createToken; only the body differs.
        ResponseResult response = HTTPClientPool.getClient().httpPost(kongAdminUrl + pluginPath, serviceBean);
        if (response.getCode() != 200 && response.getCode() != 201) {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }

    static public void deleteService(String kongAdminUrl, String routeid) throws Exception {
        // The route id is appended as is, without URL encoding; passing null data to httpDelete
        // keeps it from adding a second query string.
        String url = kongAdminUrl + pluginPath + "?routeid=" + routeid;
        ResponseResult response = HTTPClientPool.getClient().httpDelete(url, null);
        // Deletes accept only 200, unlike the create and update calls, which also accept 201.
        if (response.getCode() != 200) {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }

    static public void deleteToken(String kongAdminUrl, String key) throws Exception {
        String url = kongAdminUrl + pluginPath + "?key=" + key;
        ResponseResult response = HTTPClientPool.getClient().httpDelete(url, null);
        if (response.getCode() != 200) {
            log.error("返回结果：" + response.toString());
            throw new Exception(response.getResult());
        }
    }
}
