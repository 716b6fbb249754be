/*
 * Builds twenty named ThreadPoolTaskExecutor beans for the server's kinds of background work: ten
 * sized from threadPoolConfig properties with defaults and ten with fixed sizes. Each bean follows
 * the same path: set core and max threads, queue capacity, thread name prefix, the shared
 * CustomDiscardPolicy and keep-alive, optionally priority, daemon flag or core time-out, then
 * initialize. A new task first gets a core thread, then waits in the queue, and only a full queue
 * lets the pool grow toward max. Once max threads are busy and the queue is full, the task goes to
 * the discard policy.
 */
package com.drarano.dview8.coreserver.base.thread;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@EnableAsync
public class CoreServerThreadPoolConfig {

	/*** 监控线程池-队列容量 ***/
	@Value("${threadPoolConfig.monitorThreadPool.queueCapacity:500}")
	private int monitorQueueCapacity;

	/*** 监控线程池-线程最大空闲时间（秒）***/
	@Value("${threadPoolConfig.monitorThreadPool.keepAliveSeconds:60}")
	private int monitorKeepAliveSeconds;

	/*** 监控线程池-线程池最大数 ***/
	@Value("${threadPoolConfig.monitorThreadPool.maxPoolSize:128}")
	private int monitorMaxPoolSize;

	/*** 监控线程池-核心线程数 ***/
	@Value("${threadPoolConfig.monitorThreadPool.corePoolSize:10}")
	private int monitorCorePoolSize;

	/*** 告警线程池-队列容量 ***/
	@Value("${threadPoolConfig.alarmThreadPool.queueCapacity:100}")
	private int alarmQueueCapacity;

	/*** 告警线程池-线程最大空闲时间（秒）***/
	@Value("${threadPoolConfig.alarmThreadPool.keepAliveSeconds:60}")
	private int alarmKeepAliveSeconds;

	/*** 告警线程池-线程池最大数 ***/
	@Value("${threadPoolConfig.alarmThreadPool.maxPoolSize:128}")
	private int alarmMaxPoolSize;

	/*** 告警线程池-核心线程数 ***/
	@Value("${threadPoolConfig.alarmThreadPool.corePoolSize:5}")
	private int alarmCorePoolSize;

	/*** Ping线程池-队列容量 ***/
	@Value("${threadPoolConfig.pingThreadPool.queueCapacity:100}")
	private int pingQueueCapacity;

	/*** Ping线程池-线程最大空闲时间（秒）***/
	@Value("${threadPoolConfig.pingThreadPool.keepAliveSeconds:60}")
	private int pingKeepAliveSeconds;

	/*** Ping线程池-线程池最大数 ***/
	@Value("${threadPoolConfig.pingThreadPool.maxPoolSize:128}")
	private int pingMaxPoolSize;

	/*** Ping线程池-核心线程数 ***/
	@Value("${threadPoolConfig.pingThreadPool.corePoolSize:5}")
	private int pingCorePoolSize;

	/*** SNMP自动发现线程池-队列容量 ***/
	@Value("${threadPoolConfig.discoveryThreadPool.queueCapacity:1000}")
	private int discoveryQueueCapacity;

	/*** SNMP自动发现线程池-线程最大空闲时间（秒）***/
	@Value("${threadPoolConfig.discoveryThreadPool.keepAliveSeconds:60}")
	private int discoveryKeepAliveSeconds;

	/*** SNMP自动发现线程池-线程池最大数 ***/
	@Value("${threadPoolConfig.discoveryThreadPool.maxPoolSize:128}")
	private int discoveryMaxPoolSize;

	/*** SNMP自动发现线程池-核心线程数 ***/
	@Value("${threadPoolConfig.discoveryThreadPool.corePoolSize:3}")
	private int discoveryCorePoolSize;

	/*** SNMP探测获取配置线程池-队列容量 ***/
	@Value("${threadPoolConfig.probeInfoThreadPool.queueCapacity:100}")
	private int probeInfoQueueCapacity;

	/*** SNMP探测获取配置线程池-线程最大空闲时间（秒）***/
	@Value("${threadPoolConfig.probeInfoThreadPool.keepAliveSeconds:60}")
	private int probeInfoKeepAliveSeconds;

	/*** ProbeInfo线程池-线程池最大数 ***/
	@Value("${threadPoolConfig.probeInfoThreadPool.maxPoolSize:32}")
	private int probeInfoMaxPoolSize;

	/*** ProbeInfo线程池-核心线程数 ***/
	@Value("${threadPoolConfig.probeInfoThreadPool.corePoolSize:3}")
	private int probeInfoCorePoolSize;

	/*** 端口流量线程池-队列容量 ***/
	@Value("${threadPoolConfig.portTrafficThreadPool.queueCapacity:100}")
	private int portTrafficQueueCapacity;

	/*** 端口流量线程池-线程最大空闲时间（秒）***/
	@Value("${threadPoolConfig.portTrafficThreadPool.keepAliveSeconds:60}")
	private int portTrafficKeepAliveSeconds;

	/*** 端口流量线程池-线程池最大数 ***/
	@Value("${threadPoolConfig.portTrafficThreadPool.maxPoolSize:128}")
	private int portTrafficMaxPoolSize;

	/*** 端口流量线程池-核心线程数 ***/
	@Value("${threadPoolConfig.portTrafficThreadPool.corePoolSize:5}")
	private int portTrafficCorePoolSize;

	/*** 定时任务线程池-队列容量 ***/
	@Value("${threadPoolConfig.coreCronThreadPool.queueCapacity:0}")
	private int coreCronQueueCapacity;

	/*** 定时任务线程池-线程最大空闲时间（秒）***/
	@Value("${threadPoolConfig.coreCronThreadPool.keepAliveSeconds:60}")
	private int coreCronKeepAliveSeconds;

	/*** 定时任务线程池-线程池最大数 ***/
	@Value("${threadPoolConfig.coreCronThreadPool.maxPoolSize:64}")
	private int coreCronMaxPoolSize;

	/*** 定时任务线程池-核心线程数 ***/
	@Value("${threadPoolConfig.coreCronThreadPool.corePoolSize:12}")
	private int coreCronCorePoolSize;

	/*** Http请求线程池-队列容量 ***/
	@Value("${threadPoolConfig.httpRequestThreadPool.queueCapacity:0}")
	private int httpRequestQueueCapacity;

	/*** Http请求线程池-线程最大空闲时间（秒）***/
	@Value("${threadPoolConfig.httpRequestThreadPool.keepAliveSeconds:60}")
	private int httpRequestKeepAliveSeconds;

	/*** Http请求线程池-线程池最大数 ***/
	@Value("${threadPoolConfig.httpRequestThreadPool.maxPoolSize:256}")
	private int httpRequestMaxPoolSize;

	/*** Http请求线程池-核心线程数 ***/
	@Value("${threadPoolConfig.httpRequestThreadPool.corePoolSize:20}")
	private int httpRequestCorePoolSize;

	/*** 采集数据存库操作线程池-队列容量 ***/
	@Value("${threadPoolConfig.monitorResultThreadPool.queueCapacity:100}")
	private int monitorResultQueueCapacity;

	/*** 采集数据存库操作线程池-线程最大空闲时间（秒）***/
	@Value("${threadPoolConfig.monitorResultThreadPool.keepAliveSeconds:60}")
	private int monitorResultKeepAliveSeconds;

	/*** 采集数据存库操作线程池-线程池最大数 ***/
	@Value("${threadPoolConfig.monitorResultThreadPool.maxPoolSize:16}")
	private int monitorResultMaxPoolSize;

	/*** 采集数据存库操作线程池-核心线程数 ***/
	@Value("${threadPoolConfig.monitorResultThreadPool.corePoolSize:1}")
	private int monitorResultCorePoolSize;

	/*** 采集任务分发（计算）线程池-队列容量 ***/
	@Value("${threadPoolConfig.cronTaskThreadPool.queueCapacity:0}")
	private int cronTaskQueueCapacity;

	/*** 采集任务分发（计算）线程池-线程最大空闲时间（秒）***/
	@Value("${threadPoolConfig.cronTaskThreadPool.keepAliveSeconds:60}")
	private int cronTaskKeepAliveSeconds;

	/*** 采集任务分发（计算）线程池-线程池最大数 ***/
	@Value("${threadPoolConfig.cronTaskThreadPool.maxPoolSize:128}")
	private int cronTaskMaxPoolSize;

	/*** 采集任务分发（计算）线程池-核心线程数 ***/
	@Value("${threadPoolConfig.cronTaskThreadPool.corePoolSize:6}")
	private int cronTaskCorePoolSize;

	/**
	 * One injected handler instance receives the rejected tasks of every pool below.
	 */
	@Autowired
	private CustomDiscardPolicy discardPolicy;

	/*** 采集数据存库操作线程池 ***/
	@Bean(name = "cs_monitor_result")
	public ThreadPoolTaskExecutor monitorResultThreadPool() {
		// With the defaults (core 1, queue 100, max 16), a single thread runs tasks until 100 are
		// waiting. Only then do extra threads start, and with 16 running and 100 queued, the 117th
		// outstanding task is rejected.
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(monitorResultCorePoolSize);		// 线程池维护线程的最少数量
		executor.setMaxPoolSize(monitorResultMaxPoolSize);			// 线程池维护线程的最大数量
		executor.setQueueCapacity(monitorResultQueueCapacity);				// 队列最大长度
		// The prefix plus a counter names each thread, for example cs_monitor_result_1, which is
		// how this pool's threads show up in thread dumps and logs.
		executor.setThreadNamePrefix("cs_monitor_result_");
		executor.setRejectedExecutionHandler(discardPolicy);	// 拒绝策略
		executor.setKeepAliveSeconds(monitorResultKeepAliveSeconds); 	// 允许线程的空闲时间60秒
		// This pool, cs_corn_task and cs_http get Thread.MAX_PRIORITY (10), which the JVM passes
		// to the OS as a scheduling hint rather than a guarantee.
		executor.setThreadPriority(Thread.MAX_PRIORITY);
		// initialize() builds the underlying executor and its queue from the values set above, so
		// every setting must come before it.
		executor.initialize();
		return executor;
	}

	/*** 采集任务分发（计算）线程池 ***/
	@Bean(name = "cs_corn_task")
	public ThreadPoolTaskExecutor cronTaskThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// The core size is raised to at least 5: a configured 3 becomes 5, while the default 6 is
		// kept as is.
		executor.setCorePoolSize(cronTaskCorePoolSize < 5 ? 5 : cronTaskCorePoolSize);			// 线程池维护线程的最小数量
		executor.setMaxPoolSize(cronTaskMaxPoolSize);							// 线程池维护线程的最大数量
		// The default capacity 0 gives a queue that holds nothing, so each task needs a free or
		// new thread at once. With max 128, the 129th concurrently running task is rejected.
		executor.setQueueCapacity(cronTaskQueueCapacity);									// 队列最大长度
		executor.setThreadNamePrefix("cs_corn_task_");
		executor.setRejectedExecutionHandler(discardPolicy);					// 拒绝策略
		// Threads beyond the core size end after this many idle seconds; the default is 60.
		executor.setKeepAliveSeconds(cronTaskKeepAliveSeconds);								// 允许线程的空闲时间60秒
		executor.setThreadPriority(Thread.MAX_PRIORITY);
		executor.initialize();
		return executor;
	}

	/*** 定时任务线程池 ***/
	@Bean(name = "cs_cron")
	public ThreadPoolTaskExecutor coreCronThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(coreCronCorePoolSize);		// 线程池维护线程的最少数量
		executor.setMaxPoolSize(coreCronMaxPoolSize);		// 线程池维护线程的最大数量
		// As in cs_corn_task, the default capacity 0 means no waiting. Past 12 core threads, each
		// new task starts a thread up to 64, and the 65th concurrent task is rejected.
		executor.setQueueCapacity(coreCronQueueCapacity);			// 队列最大长度
		executor.setThreadNamePrefix("cs_cron_");
		executor.setRejectedExecutionHandler(discardPolicy); // 拒绝策略
		executor.setKeepAliveSeconds(coreCronKeepAliveSeconds); 	// 允许线程的空闲时间60秒
		// NORM_PRIORITY + 3 is 8, just below the priority of cs_monitor_result, cs_corn_task and
		// cs_http.
		executor.setThreadPriority(Thread.NORM_PRIORITY + 3);
		executor.initialize();
		return executor;
	}

	/*** Http请求线程池 ***/
	@Bean(name = "cs_http")
	public ThreadPoolTaskExecutor requestThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(httpRequestCorePoolSize);		// 线程池维护线程的最少数量
		executor.setMaxPoolSize(httpRequestMaxPoolSize);		// 线程池维护线程的最大数量
		// Capacity 0 again: requests start up to 256 threads with no waiting list, and threads
		// above the 20 core ones end after the keep-alive seconds idle.
		executor.setQueueCapacity(httpRequestQueueCapacity);			// 队列最大长度
		executor.setThreadNamePrefix("cs_http_");
		executor.setRejectedExecutionHandler(discardPolicy);	// 拒绝策略
		executor.setKeepAliveSeconds(httpRequestKeepAliveSeconds); 	// 允许线程的空闲时间60秒
		executor.setThreadPriority(Thread.MAX_PRIORITY);
		executor.initialize();
		return executor;
	}

	/*** 北向任务处理线程池 ***/
	@Bean(name = "cs_north")
	public ThreadPoolTaskExecutor northThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// The north pool is fixed in code: one thread, then 10 waiting tasks, then up to 9 more
		// threads, so the 21st outstanding task is rejected. The same 1/10/10 shape recurs in
		// cs_south, cs_trap_syslog, cs_sflow, cs_netflow, cs_report, cs_script and cs_config.
		executor.setCorePoolSize(1);			// 线程池维护线程的最少数量
		executor.setMaxPoolSize(10);			// 线程池维护线程的最大数量
		executor.setQueueCapacity(10);			// 队列最大长度
		executor.setThreadNamePrefix("cs_north_");
		executor.setRejectedExecutionHandler(discardPolicy);// 拒绝策略
		executor.setKeepAliveSeconds(60); 	// 允许线程的空闲时间60秒
		// There is no setDaemon call here, so live threads of this pool keep the JVM running until
		// the pool is shut down.
		executor.initialize();
		return executor;
	}

	/*** 南向任务执行线程池 ***/
	@Bean(name = "cs_south")
	public ThreadPoolTaskExecutor southThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(1);
		executor.setMaxPoolSize(10);
		executor.setQueueCapacity(10);
		executor.setThreadNamePrefix("cs_south_");
		executor.setRejectedExecutionHandler(discardPolicy);
		executor.setKeepAliveSeconds(60);
		// Daemon threads do not hold the JVM open on exit, so work still running here can be cut
		// off when the last non-daemon thread ends.
		executor.setDaemon(true);
		executor.initialize();
		return executor;
	}

	/*** ProbeInfo线程池 ***/
	@Bean(name = "cs_probeInfo")
	public ThreadPoolTaskExecutor probeInfoThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// Defaults core 3, queue 100, max 32: the fourth task waits, a fourth thread starts only
		// once 100 are queued, and the 133rd outstanding task is rejected.
		executor.setCorePoolSize(probeInfoCorePoolSize);		// 线程池维护线程的最少数量
		executor.setMaxPoolSize(probeInfoMaxPoolSize);		// 线程池维护线程的最大数量
		executor.setQueueCapacity(probeInfoQueueCapacity);			// 队列最大长度
		executor.setThreadNamePrefix("cs_probeInfo_");
		executor.setRejectedExecutionHandler(discardPolicy);   // 拒绝策略
		executor.setKeepAliveSeconds(probeInfoKeepAliveSeconds); 	// 允许线程的空闲时间60秒
		executor.setDaemon(true);
		executor.initialize();
		return executor;
	}

	/*** Ping线程池 ***/
	@Bean(name = "cs_ping")
	public ThreadPoolTaskExecutor pingThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// Defaults core 5, queue 100, max 128 leave room for 228 outstanding tasks before
		// rejection; the port traffic and alarm pools use the same defaults.
		executor.setCorePoolSize(pingCorePoolSize);		// 线程池维护线程的最少数量
		executor.setMaxPoolSize(pingMaxPoolSize);		// 线程池维护线程的最大数量
		executor.setQueueCapacity(pingQueueCapacity);			// 队列最大长度
		executor.setThreadNamePrefix("cs_ping_");
		executor.setRejectedExecutionHandler(discardPolicy);   // 拒绝策略
		executor.setKeepAliveSeconds(pingKeepAliveSeconds); 	// 允许线程的空闲时间60秒
		executor.setDaemon(true);
		executor.initialize();
		return executor;
	}

	/*** 监控线程池 ***/
	@Bean(name = "cs_monitor")
	public ThreadPoolTaskExecutor moniotrThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// Defaults core 10, queue 500, max 128: the 11th through 510th tasks wait rather than add
		// threads, growth past 10 threads starts with the 511th, and the 629th outstanding task is
		// rejected.
		executor.setCorePoolSize(monitorCorePoolSize);		// 线程池维护线程的最少数量
		executor.setMaxPoolSize(monitorMaxPoolSize);		// 线程池维护线程的最大数量
		executor.setQueueCapacity(monitorQueueCapacity);			// 队列最大长度
		executor.setThreadNamePrefix("cs_monitor_");
		executor.setRejectedExecutionHandler(discardPolicy);   // 拒绝策略
		executor.setKeepAliveSeconds(monitorKeepAliveSeconds); 	// 允许线程的空闲时间60秒
		executor.setDaemon(true);
		executor.initialize();
		return executor;
	}

	/*** 端口流量线程池 ***/
	@Bean(name = "cs_port")
	public ThreadPoolTaskExecutor portThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// Sized by the portTrafficThreadPool properties, not the monitor ones, so the two pools
		// can be tuned apart.
		executor.setCorePoolSize(portTrafficCorePoolSize);		// 线程池维护线程的最少数量
		executor.setMaxPoolSize(portTrafficMaxPoolSize);		// 线程池维护线程的最大数量
		executor.setQueueCapacity(portTrafficQueueCapacity);			// 队列最大长度
		executor.setThreadNamePrefix("cs_port_");
		executor.setRejectedExecutionHandler(discardPolicy);   // 拒绝策略
		executor.setKeepAliveSeconds(portTrafficKeepAliveSeconds); 	// 允许线程的空闲时间60秒
		executor.setDaemon(true);
		executor.initialize();
		return executor;
	}

	/*** 告警线程池 ***/
	@Bean(name = "cs_alarm")
	public ThreadPoolTaskExecutor alarmThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// Five core threads and 100 queued tasks come before any growth toward 128.
		executor.setCorePoolSize(alarmCorePoolSize);		// 线程池维护线程的最少数量
		executor.setMaxPoolSize(alarmMaxPoolSize);		// 线程池维护线程的最大数量
		executor.setQueueCapacity(alarmQueueCapacity);		// 队列最大长度
		executor.setThreadNamePrefix("cs_alarm_");
		executor.setRejectedExecutionHandler(discardPolicy);   // 拒绝策略
		executor.setKeepAliveSeconds(alarmKeepAliveSeconds); 	// 允许线程的空闲时间60秒
		executor.setDaemon(true);
		executor.initialize();
		return executor;
	}

	/*** FORWARD SYSLOG 消息记录线程池 ***/
	@Bean(name = "cs_trap_syslog")
	public ThreadPoolTaskExecutor trapSyslogThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// The syslog forward pool has the same fixed 1/10/10 shape as cs_north, but with daemon
		// threads.
		executor.setCorePoolSize(1);		// 线程池维护线程的最少数量
		executor.setMaxPoolSize(10);		// 线程池维护线程的最大数量
		executor.setQueueCapacity(10);		// 队列最大长度
		executor.setThreadNamePrefix("cs_trap_syslog_");
		executor.setRejectedExecutionHandler(discardPolicy);   // 拒绝策略
		executor.setKeepAliveSeconds(60); 	// 允许线程的空闲时间60秒
		executor.setDaemon(true);
		executor.initialize();
		return executor;
	}
	
	/*** sflow协议pks写线程池 ***/
	@Bean(name = "flow_pks_w")
	public ThreadPoolTaskExecutor sflowPksWriteMinCronThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(1);		// 线程池维护线程的最少数量
		executor.setMaxPoolSize(10);		// 线程池维护线程的最大数量
		// A queue of only 2 makes this pool grow early: the fourth outstanding task starts a
		// second thread, and with 10 running and 2 queued, the 13th is rejected.
		executor.setQueueCapacity(2);		// 队列最大长度
		executor.setThreadNamePrefix("flow_pks_w_");
		executor.setRejectedExecutionHandler(discardPolicy);   // 拒绝策略
		executor.setKeepAliveSeconds(60); 	// 允许线程的空闲时间60秒
		executor.setDaemon(true);
		executor.initialize();
		return executor;
	}
	
	/*** 流量数据合并线程池 ***/
	@Bean(name = "cs_data_merge")
	public ThreadPoolTaskExecutor dataMergeThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(1);		// 线程池维护线程的最少数量
		// Core and max both 1 keep a single worker, so tasks run one at a time in submission
		// order. With one running and 100 queued, the 102nd outstanding task is rejected.
		executor.setMaxPoolSize(1);		// 线程池维护线程的最大数量
		executor.setQueueCapacity(100);		// 队列最大长度
		executor.setThreadNamePrefix("cs_data_merge_");
		executor.setRejectedExecutionHandler(discardPolicy);   // 拒绝策略
		executor.setKeepAliveSeconds(60); 	// 允许线程的空闲时间60秒
		executor.setDaemon(true);
		executor.initialize();
		return executor;
	}

	/*** 自动发现分页任务线程池 ***/
	@Bean(name = "cs_discovery")
	public ThreadPoolTaskExecutor discoveryThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(discoveryCorePoolSize);		// 线程池维护线程的最少数量
		executor.setMaxPoolSize(discoveryMaxPoolSize);		// 线程池维护线程的最大数量
		// This is the largest default queue, 1000. With core 3, the fourth through 1003rd tasks
		// wait, threads beyond 3 start only when that queue is full, and the 1129th outstanding
		// task is rejected.
		executor.setQueueCapacity(discoveryQueueCapacity);			// 队列最大长度
		executor.setThreadNamePrefix("cs_discovery_");
		executor.setRejectedExecutionHandler(discardPolicy);   // 拒绝策略
		executor.setKeepAliveSeconds(discoveryKeepAliveSeconds); 	// 允许线程的空闲时间60秒
		executor.setDaemon(true);
		executor.initialize();
		return executor;
	}

	/*** SFLOW 处理线程池 ***/
	@Bean(name = "cs_sflow")
	public ThreadPoolTaskExecutor sflowThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// The sflow, netflow and report pools skip setDaemon, so unlike cs_south their threads are
		// not daemon threads.
		executor.setCorePoolSize(1);
		executor.setMaxPoolSize(10);
		executor.setQueueCapacity(10);
		executor.setThreadNamePrefix("cs_sflow_");
		executor.setRejectedExecutionHandler(discardPolicy);// 拒绝策略
		executor.setKeepAliveSeconds(60); 	// 允许线程的空闲时间60秒
		executor.initialize();
		return executor;
	}

	/*** NETFLOW 处理线程池 ***/
	@Bean(name = "cs_netflow")
	public ThreadPoolTaskExecutor netflowThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(1);
		executor.setMaxPoolSize(10);
		executor.setQueueCapacity(10);
		executor.setThreadNamePrefix("cs_netflow_");
		executor.setRejectedExecutionHandler(discardPolicy);// 拒绝策略
		executor.setKeepAliveSeconds(60); 	// 允许线程的空闲时间60秒
		executor.initialize();
		return executor;
	}

	/*** 汇总任务处理线程池 ***/
	@Bean(name = "cs_report")
	public ThreadPoolTaskExecutor reportThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(1);
		executor.setMaxPoolSize(10);
		executor.setQueueCapacity(10);
		executor.setThreadNamePrefix("cs_report_");
		executor.setRejectedExecutionHandler(discardPolicy);// 拒绝策略
		executor.setKeepAliveSeconds(60); 	// 允许线程的空闲时间60秒
		executor.initialize();
		return executor;
	}

	/*** 命令行管理线程池 ***/
	@Bean(name = "cs_script")
	public ThreadPoolTaskExecutor scriptThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(1);
		executor.setMaxPoolSize(10);
		executor.setQueueCapacity(10);
		executor.setThreadNamePrefix("cs_script_");
		executor.setRejectedExecutionHandler(discardPolicy);// 拒绝策略
		executor.setKeepAliveSeconds(60); 	// 允许线程的空闲时间60秒
		// With core time-out on, even the one core thread ends after 60 idle seconds, so an idle
		// script pool holds no threads.
		executor.setAllowCoreThreadTimeOut(true);
		executor.initialize();
		return executor;
	}

	/*** 配置下发线程池 ***/
	@Bean(name = "cs_config")
	public ThreadPoolTaskExecutor configThreadPool() {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(1);
		executor.setMaxPoolSize(10);
		executor.setQueueCapacity(10);
		executor.setThreadNamePrefix("cs_config_");
		executor.setRejectedExecutionHandler(discardPolicy);// 拒绝策略
		executor.setKeepAliveSeconds(60); 	// 允许线程的空闲时间60秒
		// The config pool returns to daemon threads with the fixed 1/10/10 sizing.
		executor.setDaemon(true);
		executor.initialize();
		return executor;
	}
}
