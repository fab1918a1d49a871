package com.garralin.rescenter.resauth.service;

import com.garralin.rescenter.resauth.dto.TbresCatalogNodeRole;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 资源目录下的权限
 */
public interface ICatalogNodeRoleService {
    //删除id下用户的角色关系
    void deleteResRoles(HttpServletRequest request, String id, Long userid);
    //保存id资源管理员角色关系
    void saveResRoles(HttpServletRequest request, TbresCatalogNodeRole role, Long userid);
    //获取资源管理员角色关系
    List<TbresCatalogNodeRole> getResRoles(HttpServletRequest request, String catalogId, Long userid);
    //批量保存资源管理员角色关系
    void mutliSaveResRoles(HttpServletRequest request, String roles, Long userid);

}
