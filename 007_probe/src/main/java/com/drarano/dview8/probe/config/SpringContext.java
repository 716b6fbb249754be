package com.drarano.dview8.probe.config;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

/**
 * Gives classes that Spring does not create (threads, tasks, static utils) access to the probe's
 * beans.
 */
@Component
public class SpringContext implements ApplicationContextAware {
    /**
     * Set once Spring calls setApplicationContext on this bean. getBean called before that throws
     * NullPointerException.
     */
    private static ApplicationContext applicationContext = null;

    /**
     * Spring calls this when it creates the bean. Every static getBean relies on it having run
     * first.
     */
    @Override
    public void setApplicationContext(ApplicationContext context) {
        // A static field set from an instance callback: the last context given here is the one
        // used.
        applicationContext = context;
    }

    /**
     * Returns the single bean of this type. Spring throws if no bean or more than one matches.
     */
    public static <T> T getBean(@Nullable Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }
}
