/*
 * Wires Apache Shiro into the web application: a security manager built on WebApiRealm, a filter
 * chain that lets login, password and license endpoints through anonymously and sends other
 * /dview8/api paths to the oauth2 filter, a servlet registration for that filter, and support for
 * authorization annotations. The one security manager bean feeds both the filter factory and the
 * annotation advisor.
 */
package com.drarano.dview8.webapi.base.shiro;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;

import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.spring.LifecycleBeanPostProcessor;
import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

@Configuration
public class ShiroConfig {


    @Bean("securityManager")
    public SecurityManager securityManager(
            WebApiRealm webApiRealm
    ) {
        DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager();
        securityManager.setRealm(webApiRealm);
        // A null remember-me manager means no remember-me cookie is issued or honoured.
        securityManager.setRememberMeManager(null);
        return securityManager;

    }


    /**
     * ShiroFilter拦截器拦截器
     */
    @Bean("shiroFilter")
    public ShiroFilterFactoryBean shiroFilter(SecurityManager securityManager) {
        //创建shiroFactoryBean 拦截器

        ShiroFilterFactoryBean shiroFilter = new ShiroFilterFactoryBean();

        //设置安全管理器
        shiroFilter.setSecurityManager(securityManager);

        // oauth过滤
        Map<String, Filter> filters = new HashMap<>();
        // The key oauth2 is the name the chain definitions below use to reach this WebApiFilter
        // instance.
        filters.put("oauth2", new WebApiFilter());
        shiroFilter.setFilters(filters);

        //设置路径拦截规则
        Map<String, String> filterMap = new LinkedHashMap<String, String>();
        filterMap.put("/dview8/api/login", "anon");
        filterMap.put("/dview8/api/loginOut", "anon");
        filterMap.put("/dview8/api/activate", "anon");
        filterMap.put("/dview8/api/user/login/info", "anon");
        filterMap.put("/dview8/api/login/openID", "anon");
        filterMap.put("/dview8/api/openID/login", "anon");
        filterMap.put("/dview8/api/login/return", "anon");
        filterMap.put("/dview8/api/forgetPassword/email", "anon");
        filterMap.put("/dview8/api/verificationCode", "anon");
        filterMap.put("/dview8/api/verificationEmail", "anon");
        filterMap.put("/dview8/api/modifyPassword", "anon");
        filterMap.put("/dview8/api/systemActivationState", "anon");
        filterMap.put("/dview8/api/system/trial", "anon");
        filterMap.put("/dview8/api/system/license/online/activation", "anon");
        filterMap.put("/dview8/api/system/license/offline/activation", "anon");
        filterMap.put("/dview8/api/system/license/refresh", "anon");
        filterMap.put("/dview8/api/forget/password/url/check", "anon");
        filterMap.put("/dview8/api/user/restApi/login/**", "anon");
        filterMap.put("/dview8/api/user/ad/login", "anon");
        filterMap.put("/dview8/api/user/radius/login", "anon");
        filterMap.put("/dview8/api/user/sn/login/**", "anon");
        filterMap.put("/dview8/api/user/sn/login", "anon");
        filterMap.put("/dview8/api/system/license/machineId", "anon");


        // Paths outside /dview8/api/ have no entry, so no chain filter applies to them.
        filterMap.put("/dview8/api/**", "oauth2");
        shiroFilter.setFilterChainDefinitionMap(filterMap);

        return shiroFilter;

    }

    /**
     * Shiro生命周期处理器
     *
     */
    @Bean("lifecycleBeanPostProcessor")
    public LifecycleBeanPostProcessor lifecycleBeanPostProcessor() {
        // Calls init and destroy on beans that implement Shiro's Initializable and Destroyable
        // interfaces.
        return new LifecycleBeanPostProcessor();
    }

    @Bean
    public FilterRegistrationBean securityFilterChain(AbstractShiroFilter securityFilter) {
        // The argument is the filter built by the shiroFilter factory bean; with this order it
        // runs after every registered filter that has a smaller order value.
        FilterRegistrationBean registration = new FilterRegistrationBean(securityFilter);
        registration.setOrder(Ordered.LOWEST_PRECEDENCE - 1);
        registration.setName("shiroFilter");
        // Only REQUEST and ASYNC dispatches pass through Shiro, so forwards and error dispatches
        // skip it.
        registration.setDispatcherTypes(DispatcherType.REQUEST, DispatcherType.ASYNC);
        return registration;
    }

    /**
     * 开启Shiro注解，如@RequiresRoles,@RequiresPermissions
     *
     */
    @Bean
    public AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor(SecurityManager securityManager) {
        // Methods with Shiro annotations are checked against the shared security manager; a failed
        // check throws an AuthorizationException, which the global handler turns into
        // common.not.authority.
        AuthorizationAttributeSourceAdvisor advisor = new AuthorizationAttributeSourceAdvisor();
        advisor.setSecurityManager(securityManager);
        return advisor;
    }

}
