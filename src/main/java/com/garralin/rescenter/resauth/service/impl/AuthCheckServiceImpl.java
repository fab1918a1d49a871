/*
 * Implements the resource permission checks. detailAuthCheck only requires that the context carry
 * a resource, throwing BusinessException otherwise, and then returns true. ownerAuthCheck gathers
 * either the single resource or the resource list from the context and lets an administrator
 * through. Otherwise it requires the context user id to equal the owner id of every gathered
 * resource.
 */
package com.garralin.rescenter.resauth.service.impl;

import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.rescenter.resauth.dao.TbresAuthDao;
import com.garralin.rescenter.resauth.dao.TbresUsageApplyDao;
import com.garralin.rescenter.resauth.service.IAuthCheckService;
import com.garralin.rescenter.resmain.context.ResourceContext;
import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.server.permission.service.IAuthService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class AuthCheckServiceImpl implements IAuthCheckService {

    @Autowired
    TbresAuthDao tbresAuthDao;

    @Autowired
    TbresUsageApplyDao tbresUsageApplyDao;

    @Autowired
    TbresResourcesDao tbresResourcesDao;

    @Autowired
    IAuthService authService;

    @Override
    public boolean detailAuthCheck(ResourceContext ctx) {
        TbresResources res = ctx.getRes();
        if (res == null) {
            throw new BusinessException("资源不存在");
        }
        ctx.getUserid();
        res.getAuthType();
        return true;
    }

    @Override
    public boolean operateAuthCheck(ResourceContext resourceContext) {
        return false;
    }

    @Override
    public boolean ownerAuthCheck(ResourceContext resourceContext) throws Exception {
        //检查是不是拥有者
        TbresResources res = resourceContext.getRes();
        Long userid = resourceContext.getUserid();
        List<TbresResources> resList = new ArrayList<>();
        // A single resource takes precedence: when it is set, the context's list is not looked at.
        if (res != null) {
            resList.add(res);
        }
        else if (resourceContext.getResList() != null && !resourceContext.getResList().isEmpty()) {
            resList.addAll(resourceContext.getResList());
        }
        // The admin lookup goes through the context's request and runs before any ownership
        // comparison, even when no resources were gathered.
        if (authService.getUserInfo(resourceContext.getRequest()).getIsAdmin()) return true;
        // ObjectUtils.equals treats two nulls as equal, so a null user id matches a resource whose
        // owner id is also null.
        for (TbresResources tbresResources : resList)
            if (!ObjectUtils.equals(userid, tbresResources.getUserid()))
                return false;

        // Also reached when nothing was gathered, so a context with no resource and a null or
        // empty list passes.
        return true;
    }
}
