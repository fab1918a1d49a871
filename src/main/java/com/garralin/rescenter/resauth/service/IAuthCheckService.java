/*
 * Permission checks on a ResourceContext, each answering with a boolean; only the owner check
 * declares a checked Exception.
 */
package com.garralin.rescenter.resauth.service;

import com.garralin.rescenter.resmain.context.ResourceContext;

public interface IAuthCheckService {
    //权限查看权限检查
    public boolean detailAuthCheck(ResourceContext resourceContext);
    //操作权限检查
    public boolean operateAuthCheck(ResourceContext resourceContext);
    //资源拥有者操作权限检查
    public boolean ownerAuthCheck(ResourceContext resourceContext) throws Exception;

}
