package com.garralin.cutserver.aop;

import com.garralin.cutserver.task.MapserverTaskChain;
import com.garralin.cutserver.task.MapserverTransactionManager;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/** Undoes the engine tasks of a call when an exception escapes it; runs outside @Transactional, so a failed commit counts too. */
@Aspect
@Component
@Order(0)
public class MapserverTransactionalAspect {

    @Around("@within(com.garralin.cutserver.aop.MapserverTransactional) && execution(public * *(..))")
    public Object around(ProceedingJoinPoint pjp) throws Throwable {
        MapserverTaskChain chain = MapserverTransactionManager.getTaskChain();
        // A nested call finds the scope open and just proceeds, so only the outermost call rolls
        // back and clears.
        if (!chain.begin()) {
            return pjp.proceed();
        }
        try {
            return pjp.proceed();
        } catch (Throwable e) {
            chain.rollback();
            throw e;
        } finally {
            // Removing the thread-local also ends the scope, so a pooled thread starts its next
            // call with a fresh chain.
            MapserverTransactionManager.clear();
        }
    }
}
