/*
 * Contract for catalog nodes. Changes (save, delete, status, sort, metadata) receive the servlet
 * request and the acting user id, while reads return entities, fastjson JSONArray trees or lists
 * of maps. It also binds resources to nodes and unbinds them, and maps resources, catalogs and
 * visible catalogs to their nodes.
 */
package com.garralin.rescenter.rescatalog.service;

import com.alibaba.fastjson.JSONArray;
import com.garralin.rescenter.rescatalog.dto.TbresCatalogNode;
import com.garralin.rescenter.rescatalog.dto.VTbresCatalogNodeResources;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 目录节点服务
 */
public interface ICatalogNodeService {
    void save(HttpServletRequest request, String json, Long userid) throws Exception;

    void deleteNode(HttpServletRequest request, String ids, Long userid) throws Exception;

    void setStatus(HttpServletRequest request, String id, Integer status, Long userid) throws Exception;

    void sort(HttpServletRequest request, Integer type, String id, Long userid) throws Exception;

    List<TbresCatalogNode> getNodesByPid(String pid) throws Exception;

    JSONArray getAllNodeTree() throws Exception;

    JSONArray getNodeTree(String menuId, Integer levels, Boolean onlyUsing) throws Exception;

    String getMeta(String id) throws Exception;

    void saveMeta(HttpServletRequest request, String id, String json, Long userid) throws Exception;

    /**
     * nodeId, resId and newNodeId are all Strings, so swapped arguments still compile; keep their
     * order the same at every call.
     */
    void bindResNode(String nodeId, String resId, String newNodeId, boolean msgPush) throws Exception;

    void unBindResNode(String resId) throws Exception;

    List<Map<String, Object>> getMoveList(String nodeId) throws Exception;

    List<Map<String, Object>> geUsingNodeTree() throws Exception;

    List<Map<String, Object>> getChildrenByNode(String nodeId, boolean isRecursion) throws Exception;

    /**
     * 节点自身及其全部上级节点
     */
    List<TbresCatalogNode> getParentsByNode(String nodeId) throws Exception;

    List<VTbresCatalogNodeResources> getNodesByRes(String resId) throws Exception;

    List<Map<String, Object>> getNodeList();

    /**
     * 节点id -> 以全称为名称的节点
     */
    Map<String, TbresCatalogNode> getNodeWholeNameList();

    /**
     * Returns node ids rather than entities, unlike getNodesByPid.
     */
    List<String> getNodesByCatalogId(String catalogId) throws Exception;

    /**
     * 可见目录下的节点id
     */
    List<String> getUsingNodes() throws Exception;
}
