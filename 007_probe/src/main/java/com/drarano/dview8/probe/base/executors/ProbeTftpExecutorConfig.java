/*
 * Declares two thread pool beans of the same shape, "tftp-recv-t" and "tftp-send-t". They differ
 * only in thread name prefix and in their separately configurable core sizes, which default to 50
 * each.
 */
package com.drarano.dview8.probe.base.executors;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class ProbeTftpExecutorConfig {

    /**
     * Threads beyond the core count are created only after this many tasks are waiting. With the
     * default 50 core threads, a pool grows toward 100 only under a 1000-task backlog.
     */
    private final static int MAX_API_QUEUE_SIZE = 1000;

    private final static int MAX_API_SIZE = 100;

    /**
     * A zero keep-alive means threads above the core count end as soon as they go idle. Core
     * threads stay, because core-thread timeout is left off.
     */
    private final static int KEEPLIVE_TIME = 0;

    // 配置项
    @Value("${executor.tftpReceiveCorePoolSize:#{null}50}")
    private int tftpReceiveCorePoolSize;

    // 配置项
    @Value("${executor.tftpSendCorePoolSize:#{null}50}")
    private int tftpSendCorePoolSize;

    /**
     * Fed to the receiver pool unchanged, with no bounds check. A core size above MAX_API_SIZE
     * (100) makes initialize() fail.
     */
    @Bean(name = "tftp-recv-t")
    public ThreadPoolTaskExecutor tftpReceiverTaskThreadPool() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        //核心线程数
        executor.setCorePoolSize(tftpReceiveCorePoolSize);
        //最大线程数
        executor.setMaxPoolSize(MAX_API_SIZE);

        //任务队列容量: 缓冲队列用于暂存待执行线程任务
        executor.setQueueCapacity(MAX_API_QUEUE_SIZE);


        //线程池中线程的名称前缀
        executor.setThreadNamePrefix("tftp-recv-t_");

        //线程池的拒绝策略: 当前配置是把多余的任务交给调用者所在的线程来执行
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());

        //线程池的空闲线程数超过核心线程数时，多余的空闲线程的存活时间。单位：秒
        executor.setKeepAliveSeconds(KEEPLIVE_TIME);

        //初始化线程
        executor.initialize();
        return executor;
    }

    /**
     * Uses the same rejection path as the receiver pool: with 100 threads busy and 1000 tasks
     * queued, the submitting thread runs the task itself. Each pool has its own queue, so a send
     * backlog does not fill the receive queue.
     */
    @Bean(name = "tftp-send-t")
    public ThreadPoolTaskExecutor tftpSendTaskThreadPool() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        //核心线程数
        executor.setCorePoolSize(tftpSendCorePoolSize);
        //最大线程数
        executor.setMaxPoolSize(MAX_API_SIZE);

        //任务队列容量: 缓冲队列用于暂存待执行线程任务
        executor.setQueueCapacity(MAX_API_QUEUE_SIZE);


        //线程池中线程的名称前缀
        executor.setThreadNamePrefix("tftp-send-t_");

        //线程池的拒绝策略: 当前配置是把多余的任务交给调用者所在的线程来执行
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());

        //线程池的空闲线程数超过核心线程数时，多余的空闲线程的存活时间。单位：秒
        executor.setKeepAliveSeconds(KEEPLIVE_TIME);

        //初始化线程
        executor.initialize();
        return executor;
    }

}
