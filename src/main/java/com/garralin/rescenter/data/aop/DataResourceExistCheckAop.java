/*
 * Runs before any method carrying the DataResourceExistCheck annotation and hands that method's
 * first argument to the base data service's existence check. Calls that have no arguments pass
 * through unchecked.
 */
package com.garralin.rescenter.data.aop;

import com.garralin.rescenter.data.service.IBaseDataService;

import org.apache.commons.lang.ArrayUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: 资源存在性检测切面
 */
@Aspect
@Component
public class DataResourceExistCheckAop {

    @Autowired
    IBaseDataService baseDataService;

    @Pointcut("@annotation(com.garralin.rescenter.resauth.annotation.DataResourceExistCheck)")
    private void DataResourceExistCheck() {}


    @Before("DataResourceExistCheck()")
    public void DetailAuthCheck(JoinPoint pjp) {
        Object[] args = pjp.getArgs();
        if (ArrayUtils.isEmpty(args)) {
            return;
        }
        // The first argument must be a Long or null, because any other type throws
        // ClassCastException before the service is reached.
        Long id = (Long) args[0];
        baseDataService.checkDataResourceExist(id);
    }
}
