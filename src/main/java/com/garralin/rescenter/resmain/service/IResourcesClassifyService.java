/*
 * Declares operations on TbresResourcesClassify nodes. It saves and deletes nodes using the
 * caller's request and user id, lists them as pages or as a tree, and attaches metadata standards
 * taken from another node or from uploaded XML text.
 */
package com.garralin.rescenter.resmain.service;

import com.garralin.rescenter.resmain.bean.ClassifyItemBean;
import com.garralin.rescenter.resmain.bean.ResExtraMetaBean;
import com.garralin.rescenter.resmain.dto.TbresResourcesClassify;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IResourcesClassifyService {



    TbresResourcesClassify save(HttpServletRequest httpServletRequest,TbresResourcesClassify classify, Long userId) throws Exception;

    /**
     * Deletes every node in ids in one call and returns a String result.
     */
    String delete(HttpServletRequest httpServletRequest, List<String> ids, Long userId) throws Exception;

    /***
     * 列出资源分类列表
     * @param type
     * @param curpage
     * @param pagesize
     * @return object
     */
    Object list(Integer type, Integer curpage, Integer pagesize) throws Exception;

    List<ClassifyItemBean> tree() throws Exception;

    /***
     * 保存标准
     */
    void saveMeta(HttpServletRequest request, String nodeId, String srcFjNodeId, Long userId) throws Exception;

    List<ResExtraMetaBean> metaList(String nodeId, Integer type) throws Exception;

    void uploadMeta(HttpServletRequest request, String nodeId, String metaXml, Long userId) throws Exception;

    String getMetaXMLEg() throws Exception;

    TbresResourcesClassify getClassifyById(String id) throws Exception;

}
