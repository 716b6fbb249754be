/*
 * Publishes a Swagger 2 description of the REST handlers, with a fixed title, description and
 * version, limited to the controller package.
 */
package com.drarano.dview8.webapi.base.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * Spring loads this class and its Docket only when the property swagger.enable equals true; an
 * absent property or any other value leaves the documentation off.
 */
@EnableSwagger2
@Configuration
@ConditionalOnProperty(name = "swagger.enable", havingValue = "true")
public class Swagger2Config {

    @Bean
    public Docket controllerApi(){
        // Any path is accepted, so the base package filter alone decides which handlers appear in
        // the generated documentation.
        return new Docket(DocumentationType.SWAGGER_2)
                .apiInfo(new ApiInfoBuilder()
                        //设置文档的标题
                        .title("D-Link D-View 8 api Documentation")
                        //设置文档的描述
                        .description("D-Link D-View 8 api Documentation")
                        .version("v1.0")
                        .build())
                .select()
                //为当前包路径
                .apis(RequestHandlerSelectors.basePackage("com.drarano.dview8.webapi.controller"))
                .paths(PathSelectors.any())
                .build();
    }
}
