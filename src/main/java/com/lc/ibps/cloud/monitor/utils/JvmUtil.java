/*
 * Logs a snapshot of the running JVM: its name and version, processor count, heap use and uptime,
 * read from the platform management beans.
 */
package com.lc.ibps.cloud.monitor.utils;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JvmUtil {

	private static final Logger logger = LoggerFactory.getLogger(JvmUtil.class);

	/**
	 * 打印 JVM 信息
	 */
	public static void jvm() {
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		logger.info("JVM ==> {} {}, processors ==> {}.", runtime.getVmName(), runtime.getVmVersion(),
				Runtime.getRuntime().availableProcessors());
		// Shifting right by 20 divides by 1,048,576 to give whole megabytes, e.g. 268,435,456 >>
		// 20 = 256; an undefined max of -1 stays -1.
		logger.info("JVM heap used ==> {}MB, max ==> {}MB, uptime ==> {}ms.", heap.getUsed() >> 20,
				heap.getMax() >> 20, runtime.getUptime());
	}
}
