/*
 * Supplies Ribbon's server-choice rule: each client gets a WeightRule, a round-robin rule that
 * first tries hosts in the order ApplicationConfig ranks them. The rule fetches ApplicationConfig
 * through AppUtil when it is constructed, so AppUtil must already hold the context when Ribbon
 * builds a client.
 */
package com.lc.ibps.cloud.ribbon.loadbalancer;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.cloud.config.ApplicationConfig;
import com.netflix.loadbalancer.ILoadBalancer;
import com.netflix.loadbalancer.IRule;
import com.netflix.loadbalancer.RoundRobinRule;
import com.netflix.loadbalancer.Server;

import java.util.List;

import org.springframework.context.annotation.Bean;

/**
 * 功能：每个 Ribbon 客户端的默认配置
 *
 * <p>
 *    Ribbon builds it in each client's own context, so it carries no @Configuration and stays out
 *    of component scans and spring.factories.
 * </p>
 */
public class BasicRibbonConfiguration {

	@Bean
	public IRule ribbonRule() {
		return new WeightRule();
	}

	/**
	 * With app.ribbon-proxy, chooses the reachable server whose host comes first in
	 * app.weights; otherwise, or when none sits on a weighted host, round robin.
	 */
	public static class WeightRule extends RoundRobinRule {

		// Ribbon's zone-aware balancer copies its rule through the no-argument constructor, so the
		// settings come from the running context rather than from a constructor argument.
		private final ApplicationConfig appConfig = AppUtil.getBean(ApplicationConfig.class);

		@Override
		public Server choose(ILoadBalancer lb, Object key) {
			if (null != lb && appConfig.isRibbonProxy()) {
				List<Server> servers = lb.getReachableServers();
				boolean localProxy = appConfig.isRibbonLocalProxy();
				// The outer loop follows host rank, so the top-ranked host with a live, reachable
				// server wins even when it comes later in the server list; e.g. with hosts ranked
				// hosta then hostb and servers [hostb, hosta], hosta is picked.
				for (String host : appConfig.getOrderedWeight().keySet()) {
					if (!localProxy && ("localhost".equals(host) || "127.0.0.1".equals(host))) {
						continue;
					}
					for (Server server : servers) {
						if (host.equals(server.getHost()) && server.isAlive()) {
							return server;
						}
					}
				}
			}
			// Also reached for a null balancer, for proxying switched off, or when no live server
			// sits on a ranked host.
			return super.choose(lb, key);
		}
	}
}
