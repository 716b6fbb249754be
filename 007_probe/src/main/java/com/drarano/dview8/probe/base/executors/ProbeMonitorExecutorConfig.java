package com.drarano.dview8.probe.base.executors;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Pools for the scheduled collection: SNMP monitoring, ping and WMI monitoring. The scheduled
 * services stop submitting once a pool's queue is 80% of MAX_API_QUEUE_SIZE.
 */
@Configuration
public class ProbeMonitorExecutorConfig {

    /**
     * Queue capacity of each pool here, and the limit the scheduled services measure against.
     */
    private final static int MAX_API_QUEUE_SIZE = 1000;

    /**
     * The same maximum for all three pools. Each grows from its core size toward 100 only once its
     * 1000-slot queue is full.
     */
    private final static int MAX_THREAD_SIZE = 100;

    /**
     * Seconds that an idle thread above the core count stays alive before it ends.
     */
    private final static int KEEPLIVE_TIME = 60;

    /**
     * Static, so callers can read the limit without the bean. The 80% mark they stop at is 800
     * queued tasks.
     */
    public static int getMAX_API_QUEUE_SIZE() {
        return MAX_API_QUEUE_SIZE;
    }

    @Bean(name = "mon-pool-t")
    public ThreadPoolTaskExecutor monitorTaskThreadPool() {
        return buildExecutor("mon-pool-t_", 50);
    }

    @Bean(name = "ping-pool-t")
    public ThreadPoolTaskExecutor pingTaskThreadPool() {
        return buildExecutor("ping-pool-t_", 50);
    }

    @Bean(name = "wmi-mon-t")
    public ThreadPoolTaskExecutor wmiMonitorTaskThreadPool() {
        // Fewer core threads than the other pools, but the same maximum of 100 and the same queue
        // size.
        return buildExecutor("wmi-mon-t_", 10);
    }

    private ThreadPoolTaskExecutor buildExecutor(String threadNamePrefix, int corePoolSize) {
        // Threads beyond the core count start only once the queue is full. With all threads busy
        // and the queue full, the submitting thread runs the task itself.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        //核心线程数
        executor.setCorePoolSize(corePoolSize);
        //最大线程数
        executor.setMaxPoolSize(MAX_THREAD_SIZE);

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
