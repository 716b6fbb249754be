package com.drarano.dview8.probe.base.executors;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Pools that run the API tasks ProbeApiProvider makes from the CoreServer's tasks, one pool per
 * kind of work, so a backlog in one kind does not delay the others.
 */
@Configuration
public class ProbeApiExecutorConfig {

    /**
     * Each pool has its own queue of 1000.
     */
    private final static int MAX_API_QUEUE_SIZE = 1000;

    private final static int KEEPLIVE_TIME = 60;

    @Bean(name = "config-task")
    public ThreadPoolTaskExecutor configApiTaskThreadPool() {
        // For config-task: 5 threads run until 1000 tasks wait, then up to 20 threads run. The
        // 1021st outstanding task runs on the submitting thread.
        return buildExecutor("config-task_", 5, 20);
    }

    @Bean(name = "dis-dev-task")
    public ThreadPoolTaskExecutor discoveryDeviceApiTaskThreadPool() {
        return buildExecutor("dis-dev-task_", 5, 10);
    }

    @Bean(name = "immediate-task")
    public ThreadPoolTaskExecutor immediateApiTaskThreadPool() {
        return buildExecutor("immediate-task_", 10, 50);
    }

    @Bean(name = "dis-topo-task")
    public ThreadPoolTaskExecutor discoveryTopologyApiTaskThreadPool() {
        return buildExecutor("dis-topo-task_", 5, 10);
    }

    /**
     * One core thread, so device, template, monitor and credit changes run in the order they
     * arrive until the queue is full.
     */
    @Bean(name = "monitor-task")
    public ThreadPoolTaskExecutor monitorApiTaskThreadPool() {
        return buildExecutor("monitor-task_", 1, 5);
    }

    /**
     * This bean name uses underscores, unlike the others, and injection by name must match it
     * exactly.
     */
    @Bean(name = "tool_detect_task")
    public ThreadPoolTaskExecutor toolDetectApiTaskThreadPool() {
        return buildExecutor("tool_detect_task_", 5, 20);
    }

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
