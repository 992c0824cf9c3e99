/*
 * Runs a fixed startup sequence once the Spring Boot application has started; subclasses must
 * supply ext() and may override the empty initLog() hook. run() calls initLog, init,
 * checkFontOfSim, ext and printLog in that order, then logs the configured security user name.
 * init hands the servlet context to AppFileUtil before the BootstrapFactory bean runs its
 * initialization. printLog ends by writing the process id to the path that
 * ApplicationConfig.getPidFileFullPath computes. The context-refresh listener method does nothing.
 */
package com.lc.ibps.cloud.bootstrap;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;

import com.lc.ibps.base.core.bootstrap.BootstrapFactory;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.monitor.utils.JvmUtil;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.management.ManagementFactory;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.security.SecurityProperties;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 抽象的启动类
 */
public abstract class AbstractCommandLineRunner implements CommandLineRunner, ApplicationListener<ContextRefreshedEvent> {
    static {

        // Set in a static initializer so it is in place before any instance runs; it makes log4j2
        // copy the thread context map into child threads.
        System.setProperty("log4j2.isThreadContextMapInheritable", "true");
    }

    /**
     * Built from getClass(), so log lines carry the concrete subclass name rather than this
     * abstract class.
     */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    protected ApplicationConfig appConfig;

    @Value("${spring.cloud.client.ip-address}")
    protected String clientAssress;

    @Autowired
    private ServletContext servletContext;

    @Autowired
    private SecurityProperties securityProperties;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {

    }

    @Override
    public void run(String... args) throws Exception {
        // Order matters: ext() runs after bootstrap initialization and the font check, so subclass
        // work can rely on both, and printLog, which writes the pid file, runs last.
        initLog();
        init();
        checkFontOfSim();
        ext();
        printLog();
        // Spring Boot's SecurityProperties user name defaults to "user" when
        // spring.security.user.name is not set.
        logger.info("Security actuator user name:{}", securityProperties.getUser().getName());
    }

    protected abstract void ext();

    protected void initLog() {

    }

    protected void init() {
        // 设置webApp绝对根目录
        AppFileUtil.init(servletContext);

        // Looked up through AppUtil and initialized only after AppFileUtil has the servlet
        // context, so the bootstrap can use the web root set just above.
        BootstrapFactory bootstrap = AppUtil.getBean(BootstrapFactory.class);
        bootstrap.initialization();
    }

    protected void savePid() {
        //保存 pid 到 pid 文件中，方便取到
        String name = ManagementFactory.getRuntimeMXBean().getName();
        // The runtime bean name normally reads "pid@hostname", so the part before '@' is the
        // process id; "12345@node1" gives "12345".
        String pid = name.split("@")[0];

        String fullFilePath = appConfig.getPidFileFullPath();
        File pidFile = null;
        try {
            // touch creates the file and any missing parent directories. The pid is written only
            // when the result is a readable regular file; otherwise it is logged but not stored.
            pidFile = FileUtil.touch(fullFilePath);
            if (null != pidFile && pidFile.isFile() && pidFile.canRead()) {
                FileUtil.writeString(pid, pidFile, "UTF-8");
            }
        } catch (IORuntimeException e) {
            logger.error("pidfile write error", e);
            // A failed pid file write stops the JVM with exit status 1.
            System.exit(1);
        }
        logger.info("PID ==> {}.", pid);
        logger.info("pidfile ==> {}.", fullFilePath);
    }

    /**
     * 启动完成后打印日志
     */
    protected void printLog() {
        JvmUtil.jvm();
        //请求地址、语言
        logger.info("Locale language ==> {}.", LocaleContextHolder.getLocale().getLanguage());
        logger.info("Locale ip address ==> {}.", clientAssress);

        //保存 pid 到 pid 文件中，方便取到
        savePid();
    }

    /**
     * 检查系统是否安装了宋体字体，未安装时输出警告
     */
    protected void checkFontOfSim() {
        try {
            GraphicsEnvironment genv = GraphicsEnvironment.getLocalGraphicsEnvironment();
            Font[] fonts = genv.getAllFonts();
            boolean isSim = false;
            for (Font font : fonts) {
                // All fonts are scanned with no early exit; one name containing 宋体 is enough to
                // suppress the warning.
                if (font.getFontName().contains("宋体")) {
                    isSim = true;
                }
            }
            if (!isSim) {
                logger.warn("System font is not installed of '宋体'.");
            }
        } catch (Exception e) {
            // Any failure while reading the graphics environment is logged and swallowed, so
            // startup continues.
            logger.error("Get environment fonts error", e);
        }
    }

}
