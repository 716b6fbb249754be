package com.drarano.dview8.coreserver.base.filter;

import com.google.common.util.concurrent.RateLimiter;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CoreServerAPIRateConfig {

	@Value("${api.restful.rate.limit:200}")
	private double apiRateLimit;

	@Value("${api.restful.wait.time:5000}")
	private long apiWaitTime;

	@Value("${api.restful.limit.url:/dview8/core/*}")
	private String apiLimitUrl;

	@Bean
	public CoreServerAPIRateFilter createAPIRateFilter() {
		CoreServerAPIRateFilter filter = new CoreServerAPIRateFilter();
		filter.setWaitTime(apiWaitTime);
		return filter;
	}

	@Bean
	public RateLimiter createRateLimiter() {
		return RateLimiter.create(apiRateLimit);
	}

	@Bean
	public FilterRegistrationBean<CoreServerAPIRateFilter> apiFilter() {
		FilterRegistrationBean<CoreServerAPIRateFilter> filterRegistrationBean = new FilterRegistrationBean<>();
		filterRegistrationBean.setFilter(createAPIRateFilter());
		List<String> urlPatterns = new ArrayList<>();
		urlPatterns.add(apiLimitUrl);
		filterRegistrationBean.setUrlPatterns(urlPatterns);
		return filterRegistrationBean;
	}
}
