/*
 * Wires the shared cloud beans. It enables binding of MailProperties and SecurityProperties and
 * makes BasicRibbonConfiguration the default for every Ribbon client. It also exposes a bootstrap
 * bean, a load-balanced RestTemplate and a Feign retryer. The bootstrap is built from
 * ApplicationConfig and the mail settings, with hook() applied before it is returned.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.cloud.bootstrap.IbpsBootstrap;
import com.lc.ibps.cloud.ribbon.loadbalancer.BasicRibbonConfiguration;

import feign.Retryer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.mail.MailProperties;
import org.springframework.boot.autoconfigure.security.SecurityProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.cloud.netflix.ribbon.RibbonClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * 功能：IBPS应用程序自动配置类
 */
@Configuration
@EnableConfigurationProperties({MailProperties.class, SecurityProperties.class})
@RibbonClients(defaultConfiguration = BasicRibbonConfiguration.class)
public class IbpsAutoConfigure {

	private static final Logger logger = LoggerFactory.getLogger(IbpsAutoConfigure.class);

	@Autowired
	private ApplicationConfig appConfig;

	@Autowired
	private MailProperties mailProperties;

	//-------start BootStrap-------//
	@Bean
	public IbpsBootstrap bootstrap() {
		return IbpsBootstrap.build(appConfig, mailProperties).hook();
	}
	//-------end BootStrap-------//

	/*必须要配置负载均衡。否则就变成了ip直连*/
	@Bean
	@LoadBalanced
	public RestTemplate restTemplate() {
		logger.debug("rest template initial.");
		return new RestTemplate();
	}

	/**
	 * Feign 服务通讯 重试配置
	 * 注意： 确保每个接口对微服务是幂等得。才能采用重试方案，否则会造成数据不一致。
	 */
	@Bean
	public Retryer feignRetryer() {
		// Feign's default retryer, which makes up to 5 attempts with a delay growing from 100 ms
		// to at most 1 s.
		return new Retryer.Default();
	}
}
