/*
 * Hooks a WebServerInterceptor into Spring MVC request handling.
 */
package com.drarano.dview8.webapi.base.config;

import com.drarano.dview8.webapi.base.interceptor.WebServerInterceptor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebServerMvcConfig implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {

        // One instance, built with new rather than taken from the context, runs for every path
        // except the excluded pattern /a.do.
        registry.addInterceptor(new WebServerInterceptor())
                .addPathPatterns("/**").excludePathPatterns("/a.do");

    }

}
