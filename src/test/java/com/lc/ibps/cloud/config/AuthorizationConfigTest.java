/*
 * Checks which request paths AuthorizationConfig lets through without authentication or without
 * permission checks, mixing configured patterns with ones that match when no property is set.
 */
package com.lc.ibps.cloud.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class AuthorizationConfigTest {

	@Test
	void ignoreUrls() {
		new ApplicationContextRunner().withUserConfiguration(AuthorizationConfig.class)
				.withPropertyValues("authorization.ignore-urls[0]=/open/*/info", "authorization.ignore-urls[1]=/file/{id}/download", "authorization.ignore-permission-urls[0]=/menu/*")
				.run(context -> {
					AuthorizationConfig config = context.getBean(AuthorizationConfig.class);
					// /user/login, and v2/api-docs under exactly three leading segments, match
					// with no property set; a trailing slash still matches.
					assertTrue(config.isIgnoreUrl("/user/login"));
					assertTrue(config.isIgnoreUrl("/user/login/"));
					assertFalse(config.isIgnoreUrl("/user/logout"));
					assertTrue(config.isIgnoreUrl("/a/b/c/v2/api-docs"));
					assertFalse(config.isIgnoreUrl("/a/v2/api-docs"));
					assertFalse(config.isIgnoreUrl("/a/b/c/d/v2/api-docs"));
					// In configured patterns, * and {id} each stand for exactly one segment.
					assertTrue(config.isIgnoreUrl("/open/7/info"));
					assertTrue(config.isIgnoreUrl("/file/7/download"));
					assertFalse(config.isIgnoreUrl("/file/7/upload"));
					// Ignore-permission patterns are kept apart from ignore-url ones, yet an
					// ignored URL also passes the permission check, and * does not span two
					// segments.
					assertFalse(config.isIgnoreUrl("/menu/list"));
					assertTrue(config.isIgnorePermissionUrl("/menu/list"));
					assertTrue(config.isIgnorePermissionUrl("/open/7/info"));
					assertFalse(config.isIgnorePermissionUrl("/menu/list/all"));
					assertNull(config.getDefaultPassword());
				});
	}
}
