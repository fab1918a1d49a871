/*
 * Contract for building the map parameter JSON for a belongService value.
 */
package com.garralin.rescenter.config.service;

import com.alibaba.fastjson.JSONObject;

public interface IMapConfigService {

    /**
     * 获取地图的参数
     */
    JSONObject getMapParams(String belongService);
}
