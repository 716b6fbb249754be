/*
 * Gives Spring's scheduled-task registrar a four-thread scheduled pool, so up to four @Scheduled
 * jobs can run at once instead of waiting on a single thread.
 */
package com.drarano.dview8.probe.base.executors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

/**
 * ScheduledService --> 循环定时任务执行
 *
 */
@Configuration
public class ScheduleExecutorConfig implements SchedulingConfigurer {

    @Bean
    public Executor taskExecutor() {
        //核心线程数
        int CORE_THREADS = 4;
        return Executors.newScheduledThreadPool(CORE_THREADS);
    }

    @Override
    public void configureTasks(ScheduledTaskRegistrar scheduledTaskRegistrar) {
        // Because the class is a @Configuration, this call returns the same taskExecutor bean
        // rather than a new pool.
        scheduledTaskRegistrar.setScheduler(taskExecutor());
    }
}
