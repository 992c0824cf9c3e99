/*
 * Delegates blank checks and suffix removal to Hutool; trimSufffix returns the string unchanged
 * when the suffix is absent.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

public class StringUtil {

	public static boolean isNotBlank(String str) {
		return StrUtil.isNotBlank(str);
	}

	/**
	 * 去掉字符串末尾的后缀
	 */
	public static String trimSufffix(String str, String suffix) {
		return StrUtil.removeSuffix(str, suffix);
	}
}
