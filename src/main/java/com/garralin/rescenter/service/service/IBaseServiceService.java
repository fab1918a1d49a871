package com.garralin.rescenter.service.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.rescenter.service.bean.ServiceMetaBean;
import com.garralin.rescenter.service.bean.query.BaseServiceQueryBean;
import com.garralin.rescenter.service.dto.TbimeCustomService;
import com.garralin.rescenter.service.dto.VTbimeCustomService;

import java.net.MalformedURLException;
import java.util.Map;

public interface IBaseServiceService {

    /**
     * 登记私有服务资源
     * @param serviceStr
     * @param userid
     * @return
     * @throws Exception 
     */
    TbimeCustomService register(String serviceStr, Long userid) throws Exception;

    /**
     * 服务列表
     * @param filter
     * @param tenantId
     * @param userid
     * @return
     */
    Map<String,Object> list(BaseServiceQueryBean filter, String tenantId, Long userid);

    /**
     * 根据id删除服务
     * @param id
     * @param userid
     */
    void delete(String id, Long userid) throws Exception;

    /**
     * 获取私有服务详情
     * @param id
     * @param registerType
     * @param userid
     * @return
     */
    ServiceMetaBean detail(String id, String registerType, Long userid);

    /**
     * 更具名称获取vts服务详情
     * @param name
     * @return
     */
    TbimeCustomService vtsDetailByName(String name);

    /**
     * 发布服务到资源中心
     * @param userId
     * @param customId
     * @param resId
     * @param serverButton
     * @return
     */
    VTbimeCustomService publish(String userId, String customId, String resId, String serverButton, Long tenantId);

    /**
     * 服务取消发布
     * @param resourceId
     * @param tenantId
     */
    void cancel(String resourceId, Long tenantId);

    /**
     * 统计私有服务数量
     * @param userid
     * @return
     */
    Long count(Long userid);

    /**
     * 审核通过私有服务应用
     * @param resourcesDTO
     * @param userid
     * @param server
     * @throws MalformedURLException 
     */
    void applyApproved(TbresResources resourcesDTO, Long userid, JSONObject server) throws MalformedURLException;

    /**
     * 设置默认服务
     * @param id
     * @param setDefault
     * @param userid
     */
    void setDefault(String id, Integer setDefault, Long userid);

    /**
     * 修改服务状态
     */
    void setStatus(String id, Integer status, Long tenantId);

    /**
     * 获取当前设置的默认服务
     * @return
     */
    TbimeCustomService getDefaultService();
}
