/*
 * Holds the Spring context in a static field so that code outside injection can fetch beans by
 * type.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 功能：从运行中的 Spring 容器获取 bean
 */
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		AppUtil.context = applicationContext;
	}

	public static <T> T getBean(Class<T> clazz) {
		// Throws NullPointerException until Spring has called setApplicationContext.
		return context.getBean(clazz);
	}
}
