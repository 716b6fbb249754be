/*
 * Declares the discovery thread pool bean "dis-pool-t", sized from executor.discoveryCorePoolSize
 * and executor.discoveryQueueSize with fallbacks of 80 and 10000, and capped at 100 threads.
 */
package com.drarano.dview8.probe.base.executors;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class ProbeDiscoveryExecutorConfig {

    private final static int MAX_THREAD_SIZE = 100;

    private final static int KEEPLIVE_TIME = 60;

    // 配置项
    @Value("${executor.discoveryQueueSize:#{null}10000}")
    private int discoveryQueueSize;

    // 配置项
    @Value("${executor.discoveryCorePoolSize:#{null}80}")
    private int discoveryCorePoolSize;

    /**
     * Under ThreadPoolExecutor rules, tasks first fill the core threads, then queue up to the
     * capacity, and only then add threads toward 100. Once 100 threads are busy and 10000 tasks
     * are queued, CallerRunsPolicy runs the task on the submitting thread, which slows the
     * producer instead of dropping work. The configured core size must not exceed 100, or
     * initialize() fails when it creates the executor.
     */
    @Bean(name = "dis-pool-t")
    public ThreadPoolTaskExecutor discoveryPoolTaskThreadPool() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        //核心线程数
        executor.setCorePoolSize(discoveryCorePoolSize);
        //最大线程数
        executor.setMaxPoolSize(MAX_THREAD_SIZE);

        //任务队列容量: 缓冲队列用于暂存待执行线程任务
        executor.setQueueCapacity(discoveryQueueSize);


        //线程池中线程的名称前缀
        executor.setThreadNamePrefix("dis-pool-t_");

        //线程池的拒绝策略: 当前配置是把多余的任务交给调用者所在的线程来执行
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());

        //线程池的空闲线程数超过核心线程数时，多余的空闲线程的存活时间。单位：秒
        executor.setKeepAliveSeconds(KEEPLIVE_TIME);

        //初始化线程
        executor.initialize();
        return executor;
    }
}
