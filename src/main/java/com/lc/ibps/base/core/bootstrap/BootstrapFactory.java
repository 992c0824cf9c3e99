/*
 * Contract for a startup step; IbpsBootstrap implements it by logging application and mail
 * settings.
 */
package com.lc.ibps.base.core.bootstrap;

/**
 * 启动引导，应用启动时初始化
 */
public interface BootstrapFactory {

	void initialization();
}
