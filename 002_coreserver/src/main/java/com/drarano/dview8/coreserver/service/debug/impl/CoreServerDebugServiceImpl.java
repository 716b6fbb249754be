/*
 * Collects core server performance statistics and reports them either as a warn-level log line or
 * as a JSON object. recordTaskRunTime feeds two stores: the static per-type cache TASK_TIME_INFO,
 * updated on every run, and the bounded queue taskTimes, which gathers only runs of 3000 ms or
 * more. printlogs and getLogs both read taskTimes, queue and cache sizes from
 * CoreServerCacheService, the thread pool snapshot and the local cache sizes. Only printlogs
 * empties taskTimes afterwards. LogPrint.LogCloseStatistic switches off recording and printing,
 * but not getLogs.
 */
package com.drarano.dview8.coreserver.service.debug.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.cache.config.LocalCacheConfig;
import com.drarano.dview8.coreserver.base.cache.impl.CoreServerCacheServiceImpl;
import com.drarano.dview8.coreserver.base.thread.CoreServerThreadPoolConfig;
import com.drarano.dview8.coreserver.base.utils.BusinessSwitch;
import com.drarano.dview8.coreserver.model.other.CacheInfo;
import com.drarano.dview8.coreserver.model.other.StatisticsReceivedProbeMsgInfo;
import com.drarano.dview8.coreserver.model.other.TaskTimeInfo;
import com.drarano.dview8.coreserver.model.other.ThreadPoolInfo;
import com.drarano.dview8.coreserver.service.debug.CoreServerDebugService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class CoreServerDebugServiceImpl implements CoreServerDebugService {

	private static final Logger logger = LoggerFactory.getLogger(CoreServerDebugServiceImpl.class);

	@Autowired
	private ProbeDBService probeDBService;

	@Autowired
	private CoreServerCacheService coreServerCacheService;

	/**
	 * Static, so all instances share it, and it holds at most 100 slow runs. offer never blocks:
	 * once the queue is full, further slow runs are dropped until printlogs clears it.
	 */
	private static volatile BlockingQueue<JSONObject> taskTimes = new LinkedBlockingQueue<JSONObject>(100);

	/**
	 * Latest run of each task type (keyed by taskType), with its last ten run times in ms.
	 */
	public static final LoadingCache<String, TaskTimeInfo> TASK_TIME_INFO = CacheBuilder.newBuilder().maximumSize(500)
			.build(new CacheLoader<String, TaskTimeInfo>() {
				@Override
				public TaskTimeInfo load(String taskType) {
					// For a task type not seen before, the loader builds an entry with the type, a
					// zero time, an empty thread-safe queue and nulls, so getUnchecked always
					// yields an entry to update. Beyond 500 types Guava evicts entries, and an
					// evicted type's history restarts from this state.
					return new TaskTimeInfo(taskType, null, 0L, new ConcurrentLinkedQueue<>(), null);
				}
			});

	@Resource
	private CoreServerThreadPoolConfig threadPoolConfig;

	@Resource
	private LocalCacheConfig localCacheConfig;

	/**
	 * 接收到的探针消息统计信息缓存
	 */
	private LoadingCache<String, StatisticsReceivedProbeMsgInfo> receivedProbeMsgInfoCache = CacheBuilder.newBuilder()
			.maximumSize(50).expireAfterWrite(5, TimeUnit.MINUTES).build(new CacheLoader<String, StatisticsReceivedProbeMsgInfo>() {
				@Override
				public StatisticsReceivedProbeMsgInfo load(String key) {
					// Holds at most 50 keys, and each entry expires 5 minutes after it was created
					// or last replaced. Changing the loaded object in place does not reset that
					// clock, and a later lookup starts again from an empty statistics object.
					return new StatisticsReceivedProbeMsgInfo();
				}
			});

	@Override
	public void recordTaskRunTime(String taskType, final Date startTime) {
		// With statistics switched off nothing is recorded, neither the per-type history nor the
		// slow-run queue.
		if (LogPrint.LogCloseStatistic) {
			return;
		}
		// Elapsed milliseconds from the caller's start time to now; a null startTime throws
		// NullPointerException here.
		long time = System.currentTimeMillis() - startTime.getTime();
		TaskTimeInfo taskTimeInfo = TASK_TIME_INFO.getUnchecked(taskType);
		taskTimeInfo.setThreadName(Thread.currentThread().getName());
		taskTimeInfo.setCurExeTime(time);
		taskTimeInfo.setStatisticsTime(new Date());
		// Appends the newest time, then drops the oldest until ten remain. For example, an
		// eleventh run makes the size 11, and one poll removes the first run, leaving the ten most
		// recent.
		taskTimeInfo.getLastExeTimes().offer(String.valueOf(time));
		while (taskTimeInfo.getLastExeTimes().size() > 10) {
			taskTimeInfo.getLastExeTimes().poll();
		}
		// Only runs of 3000 ms or longer go on to the slow-run queue: a run of 2999 ms returns
		// here, and a run of 3000 ms is recorded.
		if (time < 3000L) {
			return;
		}
		JSONObject json = new JSONObject();
		json.put("time", time);
		json.put("taskType", taskType);
		json.put("threadName", Thread.currentThread().getName());
		json.put("startTime", startTime);
		json.put("endTime", new Date());
		// The return value is ignored, so if the queue already holds 100 entries this record is
		// silently discarded.
		taskTimes.offer(json);
	}

	@Override
	public void recordProbeMsgInfo(Task task) {
	}

	@Override
	public List<ThreadPoolInfo> statisticThreadPoolInfo() {
		// Takes one snapshot of each of the 17 executors from CoreServerThreadPoolConfig; the
		// figures are read pool by pool, not at a single instant.
		List<ThreadPoolInfo> infos = new ArrayList<>();
		infos.add(toThreadPoolInfo(threadPoolConfig.monitorResultThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.moniotrThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.requestThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.coreCronThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.cronTaskThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.dataMergeThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.alarmThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.discoveryThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.northThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.pingThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.portThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.reportThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.scriptThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.sflowThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.netflowThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.southThreadPool()));
		infos.add(toThreadPoolInfo(threadPoolConfig.probeInfoThreadPool()));
		// Orders by queue size, largest first, so the most backed-up pools lead both the printed
		// and the JSON output.
		Collections.sort(infos, new Comparator<ThreadPoolInfo>() {
			@Override
			public int compare(ThreadPoolInfo o1, ThreadPoolInfo o2) {
				return Integer.compare(o2.getQueueSize(), o1.getQueueSize());
			}
		});
		return infos;
	}

	@Override
	public List<CacheInfo> statisticCacheInfo() {
		// Six local caches, each labelled with a fixed name and then sorted by entry count with
		// the largest first.
		List<CacheInfo> infos = new ArrayList<>();
		infos.add(toCacheInfo("log_hash_code", localCacheConfig.logHashCodeCache()));
		infos.add(toCacheInfo("monitor_alarm_rule", localCacheConfig.monitorAlarmRuleCache()));
		infos.add(toCacheInfo("device_monitor_setting", localCacheConfig.deviceMoniotrSettingCache()));
		infos.add(toCacheInfo("device_alarm_setting", localCacheConfig.deviceAlarmSettingCache()));
		infos.add(toCacheInfo("schedule", localCacheConfig.scheduleCache()));
		infos.add(toCacheInfo("schedule_range", localCacheConfig.scheduleRangeCache()));
		Collections.sort(infos, new Comparator<CacheInfo>() {
			@Override
			public int compare(CacheInfo o1, CacheInfo o2) {
				return Long.compare(o2.getSize(), o1.getSize());
			}
		});
		return infos;
	}

	@Override
	public LoadingCache<String, StatisticsReceivedProbeMsgInfo> getReceviedProbeMsgInfo() {
		// Returns the live cache held in the field, so callers update the statistics entries
		// directly through it.
		return receivedProbeMsgInfoCache;
	}

	/**
	 * Copies counters from the Spring executor and from its underlying ThreadPoolExecutor;
	 * getThreadPoolExecutor throws IllegalStateException if that executor is not yet initialized.
	 * The pool's thread name prefix serves as its name.
	 */
	private ThreadPoolInfo toThreadPoolInfo(ThreadPoolTaskExecutor threadPoolTaskExecutor) {
		ThreadPoolInfo threadPoolInfo = new ThreadPoolInfo();
		threadPoolInfo.setActiveCount(threadPoolTaskExecutor.getActiveCount());
		threadPoolInfo.setCompletedTaskCount(threadPoolTaskExecutor.getThreadPoolExecutor().getCompletedTaskCount());
		threadPoolInfo.setCorePoolSize(threadPoolTaskExecutor.getCorePoolSize());
		threadPoolInfo.setCurrentPoolSize(threadPoolTaskExecutor.getPoolSize());
		threadPoolInfo.setLargestPoolSize(threadPoolTaskExecutor.getThreadPoolExecutor().getLargestPoolSize());
		threadPoolInfo.setMaximumPoolSize(threadPoolTaskExecutor.getThreadPoolExecutor().getMaximumPoolSize());
		threadPoolInfo.setName(threadPoolTaskExecutor.getThreadNamePrefix());
		threadPoolInfo.setQueueRemainingCapacity(threadPoolTaskExecutor.getThreadPoolExecutor().getQueue().remainingCapacity());
		threadPoolInfo.setQueueSize(threadPoolTaskExecutor.getThreadPoolExecutor().getQueue().size());
		threadPoolInfo.setTaskCount(threadPoolTaskExecutor.getThreadPoolExecutor().getTaskCount());
		threadPoolInfo.setThreadPriority(threadPoolTaskExecutor.getThreadPriority());
		return threadPoolInfo;
	}

	private CacheInfo toCacheInfo(final String cacheName, final LoadingCache<?, ?> cache) {
		CacheInfo info = new CacheInfo();
		info.setName(cacheName);
		// Guava reports an approximate size, which can still count entries that have expired but
		// have not yet been cleaned up.
		info.setSize(cache.size());
		return info;
	}

	@Override
	public void printlogs() {
		try {
			// Skipped entirely while statistics are switched off, which also leaves taskTimes
			// untouched.
			if (!LogPrint.LogCloseStatistic) {
				logger.warn(
						"[Performance data] : \n[Online probe] :{}\n[PostgresDB Connect] :{}\n[Probe queue cache data] :{}\n[Monitor queue cache data] :{}\n[MonitorRs queue cache data] :{}\n[AlarmRs queue cache data] :{}\n[ThreadPool] :{}\n[TaskTime] :{}\n[Statistics] :{}\n[CacheInfo] :{}\n[sFlowCache]:{},[netFlowCache]:{}\n",
						coreServerCacheService.getProbeInfoCache().size(), probeDBService.getDBConnect(),
						coreServerCacheService.getProbeQueue().size(), coreServerCacheService.getMonitorDataQueue().size(),
						coreServerCacheService.getMonitorRsDatas().size(), coreServerCacheService.getAlarmRsDatas().size(),
						Utils.obj2JsonStr(statisticThreadPoolInfo()), Utils.obj2JsonStr(taskTimes),
						coreServerCacheService.getLogs(), statisticCacheInfo(), CoreServerCacheServiceImpl.getFlow2LengthPksMap().size(),
						CoreServerCacheServiceImpl.getNetflowLengthPksMap().size());
				// Cleared only after the log call has built its arguments, so every slow run
				// collected so far is printed once before it is removed.
				taskTimes.clear();
			}
		} catch (Exception e) {
			// Any failure while gathering the data is printed and swallowed rather than thrown;
			// taskTimes is then left uncleared.
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject getLogs() {
		// Gives the same figures as printlogs, but is not gated by LogCloseStatistic and does not
		// clear taskTimes, so repeated calls see the same slow runs until the next print.
		// StatisticLogs uses getMapLogs, where printlogs uses getLogs.
		JSONObject json = new JSONObject();
		json.put("OnlineProbe", coreServerCacheService.getProbeInfoCache().size());
		json.put("DBConnect", probeDBService.getDBConnect());
		json.put("ProbeQueue", coreServerCacheService.getProbeQueue().size());
		json.put("MonitorQueue", coreServerCacheService.getMonitorDataQueue().size());
		json.put("MonitorResult", coreServerCacheService.getMonitorRsDatas().size());
		json.put("AlarmResult", coreServerCacheService.getAlarmRsDatas().size());
		json.put("ThreadStatistic", statisticThreadPoolInfo());
		json.put("TaskTimes", taskTimes);
		json.put("StatisticLogs", coreServerCacheService.getMapLogs());
		json.put("cacheInfo", statisticCacheInfo());
		json.put("sFlowCache", CoreServerCacheServiceImpl.getFlow2LengthPksMap().size());
		json.put("netFlowCache", CoreServerCacheServiceImpl.getNetflowLengthPksMap().size());
		return json;
	}

	@Override
	public Map<String, JSONObject> getFdbCache() {
		// Both cache getters pass the cache service's maps through unchanged.
		return coreServerCacheService.getFdbCache();
	}


	@Override
	public Map<String, Interface> getInterfaceCache() {
		return coreServerCacheService.getInterfaceCache();
	}

	@Override
	public Map<String, Boolean> queryBusinessSwitchInfo() {
		// Round-trips the BusinessSwitch singleton through fastjson, so each of its serialized
		// properties becomes a map entry keyed by property name, and a switch added to that class
		// appears here with no change to this method.
		return JSON.parseObject(JSON.toJSONString(BusinessSwitch.getInstance()), new TypeReference<Map<String, Boolean>>() {
		});
	}

}
