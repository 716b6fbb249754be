/*
 * Registers four named Spring executors for @Async work, each configured and initialized before it
 * is returned, so it is ready when injected. All four share caller-runs rejection and a 60 second
 * keep-alive, and differ only in sizing. A new task first takes a core thread, then waits in the
 * queue. The pool grows toward its maximum only when that queue is full, and past that point the
 * submitting thread runs the task itself instead of the task being dropped.
 */
package com.drarano.dview8.webapi.base.thread;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.AsyncTaskExecutor;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@EnableAsync
public class WebApiThreadPoolConfig {

    /**
     * archive_alarms grows past 2 threads only after 1000 tasks are already waiting, because
     * non-core threads are added only on a full queue; with 4 threads busy and 1000 queued, the
     * next submitter runs the task on its own thread.
     */
    @Bean(name = "archive_alarms")
    public AsyncTaskExecutor asyncTaskExecutor() {
        ThreadPoolTaskExecutor asyncTaskExecutor = new ThreadPoolTaskExecutor();
        // 核心线程数
        asyncTaskExecutor.setCorePoolSize(2);
        // 最大线程数
        asyncTaskExecutor.setMaxPoolSize(4);
        // 容量
        asyncTaskExecutor.setQueueCapacity(1000);
        // 在asyncTaskExecutor方法中，我们设置了AsyncTaskExecutor的核心线程数、最大线程数、线程池维护线程所允许的空闲时间、队列大小和拒绝策略
        asyncTaskExecutor.setThreadNamePrefix("archive_alarms_");
        asyncTaskExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        asyncTaskExecutor.setKeepAliveSeconds(60);
        asyncTaskExecutor.initialize();
        return asyncTaskExecutor;
    }

    /**
     * Core and max are both 6, so Migration stays at 6 threads and the keep-alive never trims it.
     * With 6 tasks running and 6 queued, the 13th concurrent task runs on the caller.
     */
    @Bean(name = "Migration")
    public AsyncTaskExecutor asyncMigrationExecutor() {
        ThreadPoolTaskExecutor asyncTaskExecutor = new ThreadPoolTaskExecutor();
        asyncTaskExecutor.setCorePoolSize(6);
        asyncTaskExecutor.setMaxPoolSize(6);
        asyncTaskExecutor.setQueueCapacity(6);
        asyncTaskExecutor.setThreadNamePrefix("Migration_");
        asyncTaskExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        asyncTaskExecutor.setKeepAliveSeconds(60);
        asyncTaskExecutor.initialize();
        return asyncTaskExecutor;
    }

    @Bean(name = "report_latest_query")
    public ThreadPoolTaskExecutor reportLatestQueryTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(2);
        executor.setMaxPoolSize(4);
        // Capacity is 2 core threads, 10 queued tasks and 2 extra threads, so the 15th concurrent
        // task runs on the caller's thread.
        executor.setQueueCapacity(10);
        executor.setThreadNamePrefix("report_latest_query_");
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        executor.setKeepAliveSeconds(60);
        executor.initialize();
        return executor;
    }

    @Bean(name = "file-migrate-pool")
    public ThreadPoolTaskExecutor fileMigrateTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Fixed at 4 threads with up to 100 waiting tasks, so the 105th concurrent task runs on
        // the caller.
        executor.setCorePoolSize(4);
        executor.setMaxPoolSize(4);
        executor.setQueueCapacity(100);
        executor.setThreadNamePrefix("file_migrate_");
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        executor.setKeepAliveSeconds(60);
        executor.initialize();
        return executor;
    }

}
