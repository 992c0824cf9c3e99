/*
 * Checks how ApplicationConfig binds app.* properties: ordering of weighted hosts, joining of the
 * pid file path, and a default that a property overrides.
 */
package com.lc.ibps.cloud.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class ApplicationConfigTest {

	private final ApplicationContextRunner runner = new ApplicationContextRunner()
			.withUserConfiguration(ApplicationConfig.class);

	@Test
	void orderedWeightStopsAtGap() {
		runner.withPropertyValues("app.weights[0].host=a", "app.weights[0].weight=5", "app.weights[1].host=b",
				"app.weights[1].weight=9", "app.weights[2].host=c", "app.weights[4].host=d").run(context -> {
					Map<String, Integer> weight = context.getBean(ApplicationConfig.class).getOrderedWeight();
					// With weights a=5, b=9, c with no weight, and d after a gap at index 4: d is
					// dropped, c gets 0, the hosts sort by weight descending, and two entries
					// ranked Integer.MAX_VALUE, whose hosts are not checked here, come first.
					assertEquals(Arrays.asList(Integer.MAX_VALUE, Integer.MAX_VALUE, 9, 5, 0), new ArrayList<>(weight.values()));
					assertEquals(Arrays.asList("b", "a", "c"), new ArrayList<>(weight.keySet()).subList(2, 5));
				});
	}

	@Test
	void pidFileFullPath() {
		// A trailing slash is not doubled and an empty pid-file name falls back to pid; a path
		// without a trailing slash gets one added.
		runner.withPropertyValues("app.pid-file-path=/opt/app/", "app.pid-file=").run(context ->
				assertEquals("/opt/app/pid", context.getBean(ApplicationConfig.class).getPidFileFullPath()));
		runner.withPropertyValues("app.pid-file-path=/opt/app", "app.pid-file=svc.pid").run(context ->
				assertEquals("/opt/app/svc.pid", context.getBean(ApplicationConfig.class).getPidFileFullPath()));
	}

	@Test
	void settingWinsOverField() {
		// With no property set, the proxy switch is on.
		runner.run(context -> assertTrue(context.getBean(ApplicationConfig.class).isRibbonProxy()));
		runner.withPropertyValues("app.ribbon-proxy=false").run(context ->
				assertFalse(context.getBean(ApplicationConfig.class).isRibbonProxy()));
	}
}
