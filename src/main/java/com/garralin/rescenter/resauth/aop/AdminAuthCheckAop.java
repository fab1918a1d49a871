/*
 * Before any method marked with the admin annotation runs, looks up the current request's user
 * through the auth service and throws NoAuthException for a non-admin, so the method body never
 * executes. Lookup failures reported as GarralinException are rethrown as NoAuthException too, so
 * a refused call always surfaces as that one exception type.
 */
package com.garralin.rescenter.resauth.aop;

import com.garralin.framework.common.exception.GarralinException;
import com.garralin.rescenter.resauth.exception.NoAuthException;
import com.garralin.rescenter.resauth.service.IUserService;
import com.garralin.server.permission.service.IAuthService;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class AdminAuthCheckAop {
    @Autowired
    IUserService userService;

    @Autowired
    private HttpServletRequest request;

    @Autowired
    private IAuthService authService;

    @Pointcut("@annotation(com.garralin.rescenter.resauth.annotation.AdminAuthCheck)")
    private void AdminAuthCheck() {

    }

    /**
     * Reads nothing from the join point; the decision rests only on the injected request.
     */
    @Before("AdminAuthCheck()")
    public void AdminAuthCheck(JoinPoint pjp) throws Exception {

        boolean isAdmin;
        try {
            isAdmin = authService.getUserInfo(request).getIsAdmin();
        } catch (GarralinException e) {
            // Only GarralinException is translated, keeping its original message; other failures
            // propagate unchanged.
            throw new NoAuthException(e.getMessage());
        }
        if (!isAdmin) {
            throw new NoAuthException("您没有该资源的所有权！");
        }
    }
}
