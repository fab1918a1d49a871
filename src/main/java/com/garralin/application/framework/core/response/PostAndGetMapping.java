/*
 * Composed annotation that maps a handler method to both GET and POST. AliasFor passes its value
 * to RequestMapping's value, so @PostAndGetMapping("/x") acts like RequestMapping("/x") with both
 * methods.
 */
package com.garralin.application.framework.core.response;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@RequestMapping(method = {RequestMethod.GET, RequestMethod.POST})
public @interface PostAndGetMapping {

	@AliasFor(annotation = RequestMapping.class)
	String[] value() default {};
}
