package com.drarano.dview8.probe.base.executors;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Pools for device maintenance: batch and single device configuration, the ping and CLI tools and
 * action scripts.
 */
@Configuration
public class ProbeMaintenanceExecutorConfig {

    /**
     * Queue capacity of every maintenance pool. A pool grows past its core size only when 1000
     * tasks are waiting, e.g. from 20 toward 100 threads for the config pools.
     */
    private final static int MAX_API_QUEUE_SIZE = 1000;

    /**
     * Seconds that an idle thread above the core count stays alive before it ends.
     */
    private final static int KEEPLIVE_TIME = 60;

    /**
     * Callers pick a pool by this bean name. The thread prefix repeats it with a trailing
     * underscore, so log lines show the pool.
     */
    @Bean(name = "b-config-pool-t")
    public ThreadPoolTaskExecutor batchConfigTaskThreadPool() {
        return buildExecutor("b-config-pool-t_", 20, 100);
    }

    @Bean(name = "s-config-pool-t")
    public ThreadPoolTaskExecutor singleConfigTaskThreadPool() {
        return buildExecutor("s-config-pool-t_", 20, 100);
    }

    @Bean(name = "tool-ping-pool")
    public ThreadPoolTaskExecutor toolPingTaskThreadPool() {
        return buildExecutor("tool-ping-pool_", 10, 50);
    }

    @Bean(name = "tool-cli-pool")
    public ThreadPoolTaskExecutor toolCliTaskThreadPool() {
        return buildExecutor("tool-cli-pool_", 10, 50);
    }

    @Bean(name = "script-pool")
    public ThreadPoolTaskExecutor scriptTaskThreadPool() {
        return buildExecutor("script-pool_", 5, 20);
    }

    /**
     * initialize() is called here, so each pool already has its executor when Spring gets the
     * bean.
     */
    private ThreadPoolTaskExecutor buildExecutor(String threadNamePrefix, int corePoolSize, int maxPoolSize) {
        // Threads beyond the core count start only once the queue is full. With all threads busy
        // and the queue full, the submitting thread runs the task itself.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        //核心线程数
        executor.setCorePoolSize(corePoolSize);
        //最大线程数
        executor.setMaxPoolSize(maxPoolSize);

        //任务队列容量: 缓冲队列用于暂存待执行线程任务
        executor.setQueueCapacity(MAX_API_QUEUE_SIZE);

        //线程池中线程的名称前缀
        executor.setThreadNamePrefix(threadNamePrefix);

        //线程池的拒绝策略: 当前配置是把多余的任务交给调用者所在的线程来执行
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());

        //线程池的空闲线程数超过核心线程数时，多余的空闲线程的存活时间。单位：秒
        executor.setKeepAliveSeconds(KEEPLIVE_TIME);

        //初始化线程
        executor.initialize();
        return executor;
    }
}
