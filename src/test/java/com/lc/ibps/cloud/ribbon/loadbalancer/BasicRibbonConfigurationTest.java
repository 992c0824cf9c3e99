/*
 * Exercises WeightRule through a real Ribbon client context, with hosta ranked above hostb by
 * weight. Each test builds a plain load balancer, plugs in the rule that SpringClientFactory
 * creates for client svc, and checks which host is chosen. AppUtil is among the configurations so
 * that the rule can look up ApplicationConfig when it is constructed.
 */
package com.lc.ibps.cloud.ribbon.loadbalancer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.config.IbpsAutoConfigure;
import com.netflix.loadbalancer.BaseLoadBalancer;
import com.netflix.loadbalancer.IRule;
import com.netflix.loadbalancer.Server;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.cloud.netflix.ribbon.RibbonAutoConfiguration;
import org.springframework.cloud.netflix.ribbon.SpringClientFactory;
import org.springframework.context.ApplicationContext;

class BasicRibbonConfigurationTest {

	private final ApplicationContextRunner runner = new ApplicationContextRunner()
			.withConfiguration(AutoConfigurations.of(RibbonAutoConfiguration.class, ApplicationConfig.class,
					IbpsAutoConfigure.class, AppUtil.class))
			.withPropertyValues("app.weights[0].host=hosta", "app.weights[0].weight=9", "app.weights[1].host=hostb",
					"app.weights[1].weight=5");

	private static BaseLoadBalancer loadBalancer(ApplicationContext context, String... hosts) {
		BaseLoadBalancer lb = new BaseLoadBalancer();
		// The rule comes from the client factory, as Ribbon would build it for client svc.
		lb.setRule(context.getBean(SpringClientFactory.class).getInstance("svc", IRule.class));
		for (String host : hosts) {
			lb.addServer(new Server(host, 80));
		}
		return lb;
	}

	@Test
	void weightedHostFirstWhileReachable() {
		runner.run(context -> {
			BaseLoadBalancer lb = loadBalancer(context, "hostb", "hosta");
			assertEquals("hosta", lb.chooseServer(null).getHost());
			// Index 1 is hosta, added second; once it is marked down it is no longer reachable, so
			// the next-ranked hostb wins.
			lb.markServerDown(lb.getAllServers().get(1));
			assertEquals("hostb", lb.chooseServer(null).getHost());
		});
	}

	@Test
	void localProxyOffSkipsLoopback() {
		runner.withPropertyValues("app.ribbon-local-proxy=false").run(context ->
				assertEquals("hostb", loadBalancer(context, "localhost", "hostb").chooseServer(null).getHost()));
	}

	@Test
	void roundRobin() {
		runner.withPropertyValues("app.ribbon-proxy=false").run(context -> {
			BaseLoadBalancer lb = loadBalancer(context, "hosta", "hostb");
			// With the proxy off, two successive picks rotate between the two servers.
			assertNotEquals(lb.chooseServer(null), lb.chooseServer(null));
		});
		runner.run(context -> {
			// With the proxy on but no server on a weighted host, the rule falls back to rotation.
			BaseLoadBalancer lb = loadBalancer(context, "hostx", "hosty");
			assertNotEquals(lb.chooseServer(null), lb.chooseServer(null));
		});
	}
}
