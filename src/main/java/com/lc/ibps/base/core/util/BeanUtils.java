/*
 * Wraps Hutool's ObjectUtil emptiness check; isNotEmpty is its negation, so null counts as empty.
 */
package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ObjectUtil;

public class BeanUtils {

	/**
	 * null, an empty string, an empty collection, map or array are empty.
	 */
	public static boolean isEmpty(Object o) {
		return ObjectUtil.isEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
