/*
 * Checks client IP white-listing: every address passes when no list is set, and each listed entry
 * is a network address with an optional mask.
 */
package com.lc.ibps.cloud.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class ClientIpConfigTest {

	private final ApplicationContextRunner runner = new ApplicationContextRunner()
			.withUserConfiguration(ClientIpConfig.class);

	@Test
	void isWhite() {
		runner.run(context -> assertTrue(context.getBean(ClientIpConfig.class).isWhite("10.1.1.1")));

		runner.withPropertyValues("ip.white[0]=192.168.24.0,255.255.255.0", "ip.white[1]=192.168.25.0").run(context -> {
			ClientIpConfig config = context.getBean(ClientIpConfig.class);
			assertTrue(config.isWhite("192.168.24.7"));
			assertFalse(config.isWhite("10.1.1.1"));
			assertFalse(config.isWhite("192.168.25.1"));
			// A non-IPv4 address is rejected, yet null and empty input are let through.
			assertFalse(config.isWhite("fe80::1"));
			assertTrue(config.isWhite(null));
			assertTrue(config.isWhite(""));
		});

		runner.withPropertyValues("ip.white=192.168.24.79,255.255.255.255").run(context -> {
			ClientIpConfig config = context.getBean(ClientIpConfig.class);
			assertTrue(config.isWhite("192.168.24.79"));
			assertFalse(config.isWhite("192.168.24.80"));
		});
	}
}
