package com.garralin.rescenter.style.service;

import java.util.List;
import java.util.Map;

/**
 * Manages registered engine servers. Several ids and the status here are passed as Strings even
 * though ServiceManager is keyed by Long.
 */
public interface IServiceManagerService {
    /**
     * 建立数据库
     * @param name
     * @param url
     * @param user
     * @param pwd
     * @param type
     * @param remark
     * @param status
     */
    public void add(String name,String url,String user,String pwd,String type,String remark,String status);

    /**
     * 获得列表
     * @param page
     * @return
     */
    public Map<String,Object> getList(Integer page);

    /**
     * 分页获取列表
     * @param page
     * @param pageSize
     * @return
     */
    public Map<String,Object> getList(Integer page,Integer pageSize,String keyword);

    /**
     * 删除
     * @param id
     */
    public void delete(String id) throws Exception;

    /**
     * 修改
     * @param id
     * @param name
     * @param url
     * @param remark
     * @throws Exception
     */
    public void edit(String id,String name,String url,String remark,String isShow)throws Exception;

    /**
     * 统计
     * @return
     */
    public Map<String, Object> queryByKey(String name, Integer status);

    public List<String> getServerList() throws Exception;

}
