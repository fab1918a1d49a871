/*
 * Before any method marked with the owner annotation runs, takes its first argument as a
 * ResourceContext and asks the auth-check service whether the caller owns the resource, throwing
 * NoAuthException when not.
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

@Aspect
@Component
public class OwnerAuthCheckAop {
    @Autowired
    IAuthCheckService authCheckService;

    @Pointcut("@annotation(com.garralin.rescenter.resauth.annotation.OwnerAuthCheck)")
    private void OwnerAuthCheck() {

    }

    @Before("OwnerAuthCheck()")
    public void OwnerAuthCheck(JoinPoint pjp) throws Exception {
        Object[] obj = pjp.getArgs();
        // Calls without arguments skip the check.
        if(ArrayUtils.isEmpty(obj)) {
            return;
        }
        ResourceContext resourceContext = (ResourceContext) obj[0];
        // Ownership is checked only when the context carries a request; a context without one
        // passes unchecked, so internal calls built without a request are not blocked.
        if (resourceContext.getRequest() != null) {
            if (!authCheckService.ownerAuthCheck(resourceContext)) {
                throw new NoAuthException("您没有该资源的所有权！");
            }
        }
    }
}
