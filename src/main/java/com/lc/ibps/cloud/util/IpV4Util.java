/*
 * Converts dotted IPv4 strings to 32-bit ints and compares addresses under a mask.
 */
package com.lc.ibps.cloud.util;

import cn.hutool.core.lang.Validator;
import cn.hutool.core.net.NetUtil;

public class IpV4Util {

	/**
	 * The 32-bit value of a dotted IPv4 address or mask.
	 *
	 * @throws IllegalArgumentException when the string is not four numbers 0-255
	 */
	public static int getIpV4Value(String ip) {
		if (!Validator.isIpv4(ip)) {
			throw new IllegalArgumentException("Illegal ipv4 [" + ip + "].");
		}
		return (int) NetUtil.ipv4ToLong(ip);
	}

	/**
	 * 两个ip在掩码下是否同一网段；任一不是 IPv4 地址时为 false
	 */
	public static boolean checkSameSegment(String ip, int mask, String otherIp) {
		if (!Validator.isIpv4(ip) || !Validator.isIpv4(otherIp)) {
			return false;
		}
		return (getIpV4Value(ip) & mask) == (getIpV4Value(otherIp) & mask);
	}
}
