/*
 * Runtime-retained method marker; the owner aspect checks the marked method's first argument, a
 * ResourceContext, for ownership before each call.
 */
package com.garralin.rescenter.resauth.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OwnerAuthCheck {
}
