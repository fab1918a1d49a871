/*
 * Around advice that runs the annotated method and then fills a log record. The record takes the
 * annotation's operation and project, the Class#method name, the current request's URI and client
 * address, the login user when one resolves, and the status and message of a BaseResponse result.
 * The injected HttpServletRequest is Spring's request-scoped proxy, so each call reads its own
 * request.
 */
package com.garralin.rescenter.resgateway.aop;

import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.resgateway.dto.TbresOperationLog;
import com.garralin.rescenter.resgateway.task.OperationLogTask;
import com.garralin.server.permission.utils.RequestUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Queues one TbresOperationLog per call of a method annotated with OperationLog; OperationLogTask
 * saves the queue. The actions catch their exceptions, so the outcome is read from the returned
 * BaseResponse.
 */
@Aspect
@Component
public class OperationLogAop {
    @Autowired
    private HttpServletRequest request;

    @Autowired
    private OperationLogTask operationLogTask;

    @Pointcut("@annotation(com.garralin.rescenter.resgateway.aop.OperationLog)")
    private void operationLog() {

    }

    @Around("operationLog()")
    public Object operationLog(ProceedingJoinPoint pjp) throws Throwable {
        long start = System.currentTimeMillis();
        // If the method throws, the exception propagates from here and no log is queued for that
        // call.
        Object result = pjp.proceed();
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        OperationLog annotation = signature.getMethod().getAnnotation(OperationLog.class);
        TbresOperationLog log = new TbresOperationLog();
        // A failed login lookup is ignored, so anonymous calls are still logged, with userid left
        // unset.
        try {
            log.setUserid(RequestUtil.getLoginUser(request, false));
        } catch (Exception ignored) {
        }
        log.setOperation(annotation.operation());
        log.setProject(annotation.project().name());
        // For example, a method save in a class ResourceController gives
        // "ResourceController#save".
        log.setMethod(signature.getDeclaringType().getSimpleName() + "#" + signature.getName());
        log.setUrl(request.getRequestURI());
        log.setIp(request.getRemoteAddr());
        if (result instanceof BaseResponse) {
            log.setStatus(((BaseResponse) result).getStatus());
            log.setMessage(((BaseResponse) result).getMessage());
        }
        // Measured after the record is built, so it also counts this advice's own work, not only
        // the call.
        log.setCostTime(System.currentTimeMillis() - start);
        log.setCreateTime(new Date());
        operationLogTask.addLog(log);
        // The result is returned unchanged, so logging never alters the response.
        return result;
    }
}
