/*
 * Runtime-retained method marker; the admin aspect intercepts calls to marked methods and rejects
 * callers who are not administrators.
 */
package com.garralin.rescenter.resauth.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AdminAuthCheck {
}
