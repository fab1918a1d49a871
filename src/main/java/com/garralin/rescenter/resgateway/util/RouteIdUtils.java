/*
 * Derives gateway route ids and VTS service details from resource URLs. Both public methods parse
 * the URL, split its path on "/" and read the styleId query parameter through parseParams. Because
 * the leading slash yields an empty first element, index 2 is the second path segment and index 3
 * the third.
 */
package com.garralin.rescenter.resgateway.util;

import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.rescenter.resgateway.bean.ServiceType;
import com.garralin.rescenter.resgateway.bean.VTSInfoBean;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RouteIdUtils {
    public static VTSInfoBean parseVTS(String url){
        URL uri = null;
        try {
            uri = new URL(url);
        } catch (MalformedURLException e) {
            throw new BusinessException("解析地址出错，" + e.getMessage());
        }
        // For path "/rs/vector/roads" the array is ["", "rs", "vector", "roads"], which gives
        // layer type "vector" and service name "roads"; a path with fewer than three segments
        // throws ArrayIndexOutOfBoundsException.
        String[] pathArr = uri.getPath().split("/");
        VTSInfoBean info = new VTSInfoBean();
        info.setServiceName(pathArr[3]);
        info.setLayerType(pathArr[2]);
        info.setStyleId(parseParams(uri.getQuery()).get("styleId"));
        return info;
    }

    /**
     * 根据url获取路由id
     *
     * 开启地图定制服务时（任何类型）为"服务名--"
     * VTS不开启时为"服务名-[layerType]-[styleId]"，styleId为空时取"_default__"
     * 其他类型不开启时：取url路径的MD5值
     * @param serviceType
     * @param url
     * @param isMapCustom
     * @return
     */
    public static String getRouteIdByUrl(ServiceType serviceType, String url,boolean isMapCustom) {
        URL uri = null;
        try {
            uri = new URL(url);
        } catch (MalformedURLException e) {
            throw new BusinessException("解析地址出错，" + e.getMessage());
        }
        if(ServiceType.VTS == serviceType || isMapCustom){
            String[] pathArr = uri.getPath().split("/");
            String styleId = StringUtils.isEmpty(parseParams(uri.getQuery()).get("styleId")) ? "_default__" : parseParams(uri.getQuery()).get("styleId");
            // With that path and no styleId the result is "roads-vector-_default__", or "roads--"
            // when isMapCustom is true.
            return isMapCustom ? pathArr[3] + "--" : pathArr[3] + "-" + pathArr[2] + "-" + styleId;
        }
        return MD5Utils.getMD5(uri.getPath());
    }

    private static Map<String, String> parseParams(String query) {
        Map<String, String> map = new HashMap<>();
        if (StringUtils.isEmpty(query))
            return map;
        // Values are not URL-decoded; a later duplicate key overwrites an earlier one, a bare name
        // maps to null, and "a=1=2" keeps only "1".
        String[] params = query.split("&");
        for (String param : params) {
            String[] paramArr = param.split("=");
            map.put(paramArr[0], paramArr.length > 1 ? paramArr[1] : null);
        }
        return map;
    }
}
