package com.garralin.rescenter.resmain.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.resmain.bean.HotReasourcesBean;

import java.util.List;
import java.util.Map;

/**
 * Read-only statistics over resources, applications and services for dashboard and management
 * views.
 */
public interface IResourcesStatisticsService {

    /***
     * 已发布数据资源数量
     * @return Long
     */
    Long getDataCount() throws Exception;

    /***
     * 已发布地图服务资源数量
     * @return Long
     */
    Long getServiceCount() throws Exception;

    /***
     * 查询热点资源
     * @return List
     */
    public List<HotReasourcesBean> getHotRes(String type, Integer isPublic, Integer count, Integer dateType) throws Exception;

    /***
     * 本月新增
     * @return Long
     */
    Long getMonthCount() throws Exception;


    /**
     * 图形图像资源、标准资源、文档资源、三维资源 资源数量
     *
     * @return
     */

    Map<String, Long> getResCount() throws Exception;

    /**
     * 资源分类统计
     *
     * @return
     */
    JSONObject getClassifyCount() throws Exception;

    /**
     * 各地区发布量统计
     *
     * @param count
     * @return
     */

    Map<String, Object> getRegionCount(Integer count) throws Exception;

    /**
     * 申请数量
     *
     * @return
     */
    Map<String, Object> getApplyCount() throws Exception;

    /**
     * 申请次数统计
     *
     * @param dateType
     * @param applyType
     * @return
     */
    public List<HotReasourcesBean> getApplyCount(Integer dateType, Integer applyType);

    /**
     * 管理界面服务资源数量统计
     *
     * @param orgId
     * @return
     */
    Map<String, Object> getMgrServiceCount(Long orgId, Long userId) throws Exception;

    /**
     * 发布单位统计
     *
     * @param regionCode
     * @param serviceType
     * @return
     */
    List<Map<String, Object>> getMgrPublishOrg(String regionCode, Long serviceType, Long userId) throws Exception;


    /**
     * 按区域统计(含服务 并非所有发布)
     *
     * @param dateType
     * @param applyType
     * @return
     */
    List<Map<String, Object>> getMgrRegion(Integer dateType, Long applyType, Long orgId, String serviceType);


    /**
     * Counts grouped by class; res and userId narrow the scope in the same way they do for
     * getMgrOverview.
     */
    List<Map<String, Object>> getMgrClass(Long res, Long userId);

    /**
     * 服务统计一览(不含审核)
     *
     * @param regionCode
     * @param mapService
     * @param type
     * @param unitName
     * @param res
     * @param userId
     * @param pageNo
     * @param pageSize
     */
    Map<String, Object> getMgrOverview(String regionCode, String mapService, Integer type, String unitName, Long res, Long userId, Integer pageNo, Integer pageSize) throws Exception;

    /**
     * 服务统计一览获取详细信息
     *
     * @param statusId
     * @param flag
     * @param regionCode
     * @param orgId
     * @param userId
     */
    public Object getStatisticsDetail(String statusId, Integer flag, String regionCode, Long orgId, Long userId);
}
