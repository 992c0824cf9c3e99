/*
 * Collects an indexed list property from a Spring Environment into a typed list.
 */
package com.lc.ibps.base.core.util;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.env.Environment;

public class EnvUtil {

	/**
	 * Reads key[0], key[1], ... until the first missing index. Where key[0] is absent and key
	 * itself is set, its value is the one entry.
	 */
	public static <T> List<T> getProperties(Environment env, String key, Class<T> type) {
		List<T> list = new ArrayList<>();
		// Stops at the first gap: with key[0], key[1] and key[3] set, two entries come back.
		for (int i = 0; env.containsProperty(key + "[" + i + "]"); i++) {
			list.add(env.getProperty(key + "[" + i + "]", type));
		}
		if (list.isEmpty() && env.containsProperty(key)) {
			list.add(env.getProperty(key, type));
		}
		// Returns an empty list, never null, when neither form exists.
		return list;
	}
}
