/*
 * Checks a value against a regular expression through Hutool's full-match helper.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.ReUtil;

public class StringValidator {

	/**
	 * The whole value matches the regex; a null value does not.
	 */
	public static boolean valid(String regex, String value) {
		return ReUtil.isMatch(regex, value);
	}
}
