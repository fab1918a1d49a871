/*
 * Manages role records attached to catalog nodes by delegating straight to
 * TbresCatalogNodeRoleDao. Every public method carries @AdminAuthCheck and runs in the class-level
 * transaction, so a bulk save or delete rolls back as one unit on a runtime exception.
 */
package com.garralin.rescenter.resauth.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.rescenter.resauth.annotation.AdminAuthCheck;
import com.garralin.rescenter.resauth.dao.TbresCatalogNodeRoleDao;
import com.garralin.rescenter.resauth.dto.TbresCatalogNodeRole;
import com.garralin.rescenter.resauth.service.ICatalogNodeRoleService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CatalogNodeRoleServiceImpl implements ICatalogNodeRoleService {

    @Autowired
    TbresCatalogNodeRoleDao nodeRoleDao;
    Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    @AdminAuthCheck
    public void deleteResRoles(HttpServletRequest request, String ids, Long userid) {
        // ids is comma-separated, e.g. "a,b" is deleted as ["a","b"] in one DAO call.
        nodeRoleDao.deleteByIds(ids.split(","));
    }


    @Override
    @AdminAuthCheck
    public void saveResRoles(HttpServletRequest request, TbresCatalogNodeRole roles, Long userid) {
        nodeRoleDao.save(roles);
    }

    @Override
    @AdminAuthCheck
    public List<TbresCatalogNodeRole> getResRoles(HttpServletRequest request, String nodeId, Long userid) {
        // Builds an equality filter on catalogNode as the parameter string QuerySpecification
        // parses.
        String param = "Q_catalogNode_S_EQ=" + nodeId;
        return nodeRoleDao.findAll(new QuerySpecification(param));
    }

    @Override
    @AdminAuthCheck
    public void mutliSaveResRoles(HttpServletRequest request, String roles, Long userid) {
        // roles must be a JSON array text; each element becomes one TbresCatalogNodeRole, saved
        // together in one saveAll.
        List<TbresCatalogNodeRole> nodeRoles = JSON.parseArray(roles, TbresCatalogNodeRole.class);
        nodeRoleDao.saveAll(nodeRoles);
    }


}
