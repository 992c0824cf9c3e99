/*
 * Logs the filesystem path that the servlet container maps the web root to, each time init is
 * called.
 */
package com.lc.ibps.base.web.util;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppFileUtil {

	private static final Logger logger = LoggerFactory.getLogger(AppFileUtil.class);

	/**
	 * 设置webApp绝对根目录
	 */
	public static void init(ServletContext servletContext) {
		logger.info("Web app absolute root path ==> {}.", servletContext.getRealPath("/"));
	}
}
