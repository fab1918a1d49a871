/*
 * Spring creates this component and stores its application context in a static field, so static
 * code can then look up beans by name. getBean works only after Spring has called
 * setApplicationContext.
 */
package com.garralin.application.framework.core.context;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class SpringContextHolder implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static Object getBean(String name) {
		return context.getBean(name);
	}
}
