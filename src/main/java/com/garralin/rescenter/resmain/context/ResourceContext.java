/*
 * Per-request holder for the resources an operation touches. A caller loads either one resource
 * with init or several with batchInit, passing the acting user's id, and later code reads them
 * back through the getters. init fills only res and batchInit fills only resList, so the other
 * field keeps its earlier value, which is null on a fresh instance; request stays null until
 * setRequest is called.
 */
package com.garralin.rescenter.resmain.context;

import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.dto.TbresResources;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 一次请求内被操作的资源，供权限切面检查；原型bean，每次getBean("resourceContext")新建
 */
@Component
@Scope("prototype")
public class ResourceContext {
    /**
     * The DAO is injected when the container creates each prototype instance, so an instance built
     * with new has a null DAO and its init calls fail.
     */
    @Autowired
    private TbresResourcesDao resourcesDao;

    private TbresResources res;
    private List<TbresResources> resList;
    private Long userid;
    private HttpServletRequest request;

    /**
     * 资源不存在时res为null
     */
    public void init(String id, Long userid) {
        this.userid = userid;
        // orElse(null) turns the Optional from findById into a plain reference, so every reader of
        // getRes must handle null.
        this.res = resourcesDao.findById(id).orElse(null);
    }

    /**
     * @param ids 逗号分隔的资源id
     */
    public void batchInit(String ids, Long userid) {
        this.userid = userid;
        // The ids must not be null, because split would throw. Splitting "a,b" queries ids a and
        // b; ids with no matching row are simply absent from the resulting list.
        this.resList = (List<TbresResources>) resourcesDao.findAllById(Arrays.asList(ids.split(",")));
    }

    public TbresResources getRes() {
        return res;
    }

    public List<TbresResources> getResList() {
        return resList;
    }

    public Long getUserid() {
        return userid;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }
}
