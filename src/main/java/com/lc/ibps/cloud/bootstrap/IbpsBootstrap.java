/*
 * Startup helper built from the application and mail settings. build() creates it, hook()
 * registers pid-file removal at JVM exit, and initialization() logs the application's identity
 * and, when a mail host is set, the mail server. hook() returns the same instance, so
 * build(...).hook() can be chained before initialization().
 */
package com.lc.ibps.cloud.bootstrap;

import cn.hutool.core.io.FileUtil;

import com.lc.ibps.base.core.bootstrap.BootstrapFactory;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.mail.MailProperties;

/**
 * 应用启动引导：启动时打印应用信息，停止时删除 pid 文件
 */
public class IbpsBootstrap implements BootstrapFactory {

    private static final Logger logger = LoggerFactory.getLogger(IbpsBootstrap.class);

    private final ApplicationConfig appConfig;

    private final MailProperties mailProperties;

    /**
     * Private so that instances come only through build().
     */
    private IbpsBootstrap(ApplicationConfig appConfig, MailProperties mailProperties) {
        this.appConfig = appConfig;
        this.mailProperties = mailProperties;
    }

    public static IbpsBootstrap build(ApplicationConfig appConfig, MailProperties mailProperties) {
        return new IbpsBootstrap(appConfig, mailProperties);
    }

    /**
     * Registers a JVM shutdown hook that removes the pid file written by savePid().
     */
    public IbpsBootstrap hook() {
        // The path is read when the hook runs, not when it is registered, so it follows the
        // configuration at shutdown; calling hook() twice registers two hooks.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            String pidFile = appConfig.getPidFileFullPath();
            logger.info("Application {} is stopping, removing pidfile {}.", appConfig.getName(), pidFile);
            FileUtil.del(pidFile);
        }));
        return this;
    }

    @Override
    public void initialization() {
        logger.info("Application name:{}, id:{}, version:{}, ip address:{}, port:{}.", appConfig.getName(),
                appConfig.getId(), appConfig.getVersion(), appConfig.getIpAddress(), appConfig.getPort());
        // Mail details are logged only for a non-blank host, so services without mail print
        // nothing extra; the password is never logged.
        if (StringUtil.isNotBlank(mailProperties.getHost())) {
            logger.info("Mail server host:{}, port:{}, username:{}.", mailProperties.getHost(),
                    mailProperties.getPort(), mailProperties.getUsername());
        }
    }
}
