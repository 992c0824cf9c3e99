/*
 * Starts a full web application on a random port with an embedded echo controller, then checks
 * startup side effects, a load-balanced RestTemplate and Feign retries end to end. The Ribbon
 * client named echo points back at this same server through listOfServers, so both HTTP tests call
 * the test's own Echo controller. The pid directory is a temporary folder registered as a property
 * before the context starts.
 */
package com.lc.ibps.cloud.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;

import com.lc.ibps.base.core.bootstrap.BootstrapFactory;
import com.lc.ibps.base.core.util.AppUtil;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"spring.application.name=test-service", "spring.mail.host=mail.test",
		"echo.ribbon.listOfServers=localhost:${local.server.port}" })
class IbpsApplicationTest {

	// Static so that it already exists when DynamicPropertySource reads it during context startup.
	@TempDir
	static Path pidDir;

	@DynamicPropertySource
	static void pidFilePath(DynamicPropertyRegistry registry) {
		registry.add("app.pid-file-path", () -> pidDir.toString());
	}

	@Autowired
	private Runner runner;

	@Autowired
	private IbpsBootstrap bootstrap;

	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private EchoClient echoClient;

	@Autowired
	private Echo echo;

	@Test
	void startup(CapturedOutput output) {
		// The runtime bean's name has the form pid@host, so the part before @ is the process id
		// expected in the pid file.
		String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
		assertEquals(pid, FileUtil.readUtf8String(new File(pidDir.toFile(), "pid")));
		// This is true only if ext() ran after init() had finished, which pins the base runner's
		// call order.
		assertTrue(runner.extAfterInit);
		// The IbpsBootstrap bean must be the one BootstrapFactory in the context, or a lookup by
		// type could not return it.
		assertSame(bootstrap, AppUtil.getBean(BootstrapFactory.class));
		assertTrue(output.getOut().contains("Application name:test-service"));
		assertTrue(output.getOut().contains("Mail server host:mail.test"));
	}

	@Test
	void loadBalancedRestTemplate() {
		// The host echo is resolved by Ribbon to this server, not through DNS.
		assertEquals("pong", restTemplate.getForObject("http://echo/ping", String.class));
	}

	@Test
	void feignRetries() {
		assertEquals("done", echoClient.flaky());
		// Three calls, two 503 answers with Retry-After 0 and then success, show that the client
		// retried twice.
		assertEquals(3, echo.flakyCalls.get());
	}

	@Configuration
	@EnableAutoConfiguration
	@EnableFeignClients(clients = EchoClient.class)
	static class TestApplication {

		@Bean
		Runner runner() {
			return new Runner();
		}

		@Bean
		Echo echo() {
			return new Echo();
		}
	}

	// Records whether init() had completed by the time ext() was called.
	static class Runner extends AbstractCommandLineRunner {

		boolean initDone, extAfterInit;

		@Override
		protected void init() {
			super.init();
			initDone = true;
		}

		@Override
		protected void ext() {
			extAfterInit = initDone;
		}
	}

	@RestController
	static class Echo {

		final AtomicInteger flakyCalls = new AtomicInteger();

		@GetMapping("/ping")
		String ping() {
			return "pong";
		}

		/** Unavailable, with Retry-After, for the first two calls. */
		@GetMapping("/flaky")
		ResponseEntity<String> flaky() {
			// The counter makes calls 1 and 2 fail and call 3 succeed.
			if (flakyCalls.incrementAndGet() < 3) {
				return ResponseEntity.status(503).header("Retry-After", "0").build();
			}
			return ResponseEntity.ok("done");
		}
	}

	@FeignClient("echo")
	interface EchoClient {

		@GetMapping("/flaky")
		String flaky();
	}
}
