/*
 * Declares the resource catalogue service. Its operations register entities from a source id, type
 * and rule, unregister through a ResourceContext, look up details, and return grouped and paged
 * listings as maps. Others publish and withdraw resources, look up map-sheet numbers, and work on
 * uploaded or local files. Many operations take the acting user's id, and several declare a
 * checked Exception that callers must handle.
 */
package com.garralin.rescenter.resmain.service;

import com.garralin.rescenter.resmain.bean.ResourcesMetaBean;
import com.garralin.rescenter.resmain.bean.query.BaseResourcesQueryBean;
import com.garralin.rescenter.resmain.context.ResourceContext;
import com.garralin.rescenter.resmain.dto.TbresResources;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;

public interface IBaseResourceService {

    /**
     * Returns the TbresResources entity created for sourceId and type. Any failure surfaces as the
     * declared Exception.
     */
    TbresResources register(String sourceId, Integer type, String rule, Long userId) throws Exception;

    /***
     * 某个资源的详细信息
     * @param id
     * @return object
     */
    ResourcesMetaBean detail(ResourceContext ctx, Boolean isForAuth, Boolean withThumb, Boolean withGeom, String id, Long userId) throws URISyntaxException;

    /**
     * This overload returns the entity itself, while the ResourceContext overload returns a
     * ResourcesMetaBean and may throw URISyntaxException.
     */
    TbresResources detail(String id);
    /***
     * 取消注册
     * @param context
     */
    void unregister(ResourceContext context);

    boolean check(String sourceId);

    /***
     * 资源汇总
     * @param queryBean
     * @return object
     */
    Map<String, Object> group(BaseResourcesQueryBean queryBean, String wildCard, Long userId) throws Exception;

    Map<String, Object> list(BaseResourcesQueryBean queryBean, String word, Long userId) throws Exception;

    /***
     * 发布接口
     * @param nodeType
     * @param nodeId
     * @param userId
     * @return object
     */
    int puton(String nodeType, String nodeId, Long userId);

    /***
     * 取消发布
     * @param request
     * @param type
     * @param serviceId
     * @param userId
     */
    void putoff(HttpServletRequest request, String type, String serviceId, Long userId);

    /***
     * 取消发布
     * @param nodeIds
     */
    void putoffByNodeIds(List<String> nodeIds, Long userId);

    /**
     * Takes the same arguments as register but returns a String instead of an entity.
     */
    String multRegister(String sourceId, Integer type, String rule, Long userId) throws Exception;

    Map<String, Object> batchBuild() throws Exception;

    /***
     * 获取存在的图幅号列表
     * @param range
     * @param ignore
     * @param variety
     */
    List<String> getMapNumList(String range, String ignore, String variety);

    Map<String, Object> getResList(BaseResourcesQueryBean queryBean,Long REST_API) throws Exception;

    /**
     * userId is a String here, unlike the Long userId taken elsewhere in this interface.
     */
    Object getGrid(BaseResourcesQueryBean queryBean, Boolean withGeom, String userId, Long REST_API) throws Exception;

    /***
     * 同步服务信息
     * @return object
     */
    int synchServiceInfo() throws Exception;

    void updateTime();

    String getResourcesFileName();

    void rsRecover(File unCompressFile);

    /***
     * 解压处理
     * @param file
     * @return
     */
    String decompressionRsFile(MultipartFile file);

    void otherRecover(File resFile);

    /**
     * pageNo and pageSize are primitive ints, so callers cannot pass null for them.
     */
    Map<String, Object> getResExportLog(int pageNo, int pageSize);
}
