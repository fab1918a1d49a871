/*
 * Marks methods with an operation description and an owning project, both retained at runtime so
 * reflection can read them.
 */
package com.garralin.rescenter.resgateway.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OperationLog {
    public String operation();
    public OperationProject project();
}
