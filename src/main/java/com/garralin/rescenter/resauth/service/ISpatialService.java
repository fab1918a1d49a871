package com.garralin.rescenter.resauth.service;

import java.util.List;
import java.util.Map;

/**
 * 地理空间接口
 */
public interface ISpatialService {
    //获取1w图幅框
    List<Map<String, Object>> get1wframe();
    //获取5w图幅框
    List<Map<String, Object>> get5wframe();
    //获取指定等级网格框
    Map<String, Object> getFrameInfo(String gridCode, Integer targetLevel);
    //获取指定行政区码政区数据
    Map<String, Object> getXzqhInfo(String xzqh);
}
