/*
 * Before any method marked with the detail annotation runs, hands its first argument, taken as a
 * ResourceContext, to the auth-check service and throws NoAuthException when detail access is
 * refused, stopping the call.
 */
package com.garralin.rescenter.resauth.aop;

import com.garralin.rescenter.resauth.exception.NoAuthException;
import com.garralin.rescenter.resauth.service.IAuthCheckService;
import com.garralin.rescenter.resmain.context.ResourceContext;

import org.apache.commons.lang.ArrayUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Descroption: 采用aop方式检查资源详情访问权限
 */
@Aspect
@Component
public class DetailAuthCheckAop {
    @Autowired
    IAuthCheckService authCheckService;

    @Pointcut("@annotation(com.garralin.rescenter.resauth.annotation.DetailAuthCheck)")
    private void DetailAuthCheck() {

    }

    @Before("DetailAuthCheck()")
    public void DetailAuthCheck(JoinPoint pjp) {
        Object[] obj = pjp.getArgs();
        // A method called with no arguments is let through without any check.
        if(ArrayUtils.isEmpty(obj)) {
            return;
        }
        // The marked method must declare ResourceContext as its first parameter for this cast to
        // hold.
        ResourceContext resourceContext = (ResourceContext) obj[0];
        if (!authCheckService.detailAuthCheck(resourceContext)) {
            throw new NoAuthException("你没有权限访问该资源！");
        }
    }
}
