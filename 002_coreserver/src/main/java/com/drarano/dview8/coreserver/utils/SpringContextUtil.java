/*
 * Keeps Spring's ApplicationContext in a static field so that code outside the container can look
 * up beans. Spring fills the field through setApplicationContext when it creates this component.
 * Until then the field is null and getBean throws NullPointerException.
 */
package com.drarano.dview8.coreserver.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Component
public class SpringContextUtil implements ApplicationContextAware {
    private static ApplicationContext applicationContext = null;

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    /**
     * The lookup is by type, so Spring throws when no bean or more than one bean of that type
     * exists.
     */
    public static <T> T getBean(@Nullable Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }
}
