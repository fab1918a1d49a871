/*
 * Contract for resource catalogs: save from JSON, list all catalogs or only visible ones through
 * isUsing, set status, delete and reorder. Every change except catalogSort also takes the request
 * and the acting user id.
 */
package com.garralin.rescenter.rescatalog.service;

import com.garralin.rescenter.rescatalog.dto.TbresCatalog;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 资源目录服务
 */
public interface ICatalogService {
    void save(HttpServletRequest request, String json, Long userid) throws Exception;

    List<TbresCatalog> getCatalog(Boolean isUsing) throws Exception;

    void setStatus(HttpServletRequest request, String id, Integer status, Long userid) throws Exception;

    void deleteCatalog(HttpServletRequest request, String ids, Long userid) throws Exception;

    /**
     * @param flag 1 置顶 2 上移 3 下移 4 置底
     */
    void catalogSort(String catalogId, Integer flag);
}
