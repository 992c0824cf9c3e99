/*
 * Decides whether a client IP is allowed, using a whitelist read from the ip.white property. Each
 * entry is a pair of addresses separated by a comma, and the pair ALL_IP allows every address.
 * isWhite accepts empty input or the allow-all entry at once. Otherwise it tests the IP against
 * each well-formed pair through IpV4Util.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.cloud.util.IpV4Util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * 功能：客户端的ip配置
 *
 * <p>
 *    配置范例：
 *    `ip.white=192.168.24.79,192.168.24.200`或者`ip.white=0.0.0.0,0.0.0.0`
 * </p>
 */
@Configuration
public class ClientIpConfig {
	private static final String ALL_IP = "0.0.0.0,0.0.0.0";

	private Logger logger = LoggerFactory.getLogger(this.getClass());


	@Autowired
	private Environment env;

	public static final String whiteKey = "ip.white";

	private Set<String> white = new HashSet<>(16);

	public ClientIpConfig() {
		// The allow-all entry stands while no ip.white is configured; getWhite drops it once entries
		// are configured.
		white.add(ALL_IP);
	}

	//-------start 白名单-------//
	public Set<String> getWhite() {
		List<String> white =  EnvUtil.getProperties(env, whiteKey, String.class);
		if(BeanUtils.isNotEmpty(white)) {
			// Configuring any entry turns off allow-all, unless ALL_IP is itself among the
			// configured entries.
			this.white.remove(ALL_IP);
			this.white.addAll(white);
		}
		return this.white;
	}

	public boolean isWhite(String ip) {
		if (BeanUtils.isEmpty(ip)) {
			return true;
		}

		if (getWhite().contains(ALL_IP)) {
			return true;
		}

		String[] sourceArray = null;
		for (String source : getWhite()) {
			sourceArray = source.split(",");
			// Entries that do not split into exactly two parts are logged and skipped.
			if (sourceArray.length != 2) {
				logger.warn("Illegal ip data [{}], right format is [{}].", source, ALL_IP);
				continue;
			}
			if (IpV4Util.checkSameSegment(sourceArray[0], IpV4Util.getIpV4Value(sourceArray[1]), ip)) {
				return true;
			}
		}
		return false;
	}
	//-------end 白名单-------//
}
