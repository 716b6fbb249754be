/*
 * Runs the core server's periodic maintenance on Spring cron schedules, from every two seconds up
 * to once a day. Most entry points first check the cached database-availability flag. They then
 * wrap a private handler in an anonymous CoreServerJob, submit it to the cron task pool and block
 * on its future with a fixed timeout. Each handler takes one or more named locks with tryLock,
 * runs only the work whose lock it got, and then unlocks. Several entry points also queue a
 * DataMergeJob for one merge level (hour to day, day to week, week to month, month to quarter)
 * without waiting for it. The one-minute handler also hands buffered flow packet maps to an
 * AddFlowsToDbJob and marks probes offline when their update time is stale.
 */
package com.drarano.dview8.coreserver.service.cron.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.PortStatus;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.cache.config.LocalCacheConfig;
import com.drarano.dview8.coreserver.base.cache.impl.CoreServerCacheServiceImpl;
import com.drarano.dview8.coreserver.base.lock.CoreServerLockService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.cron.CoreServerCronService;
import com.drarano.dview8.coreserver.service.debug.CoreServerDebugService;
import com.drarano.dview8.coreserver.service.log.CoreServerLogService;
import com.drarano.dview8.coreserver.service.notification.CoreServerNotificationService;
import com.drarano.dview8.coreserver.service.schedule.CoreServerScheduleTaskService;
import com.drarano.dview8.coreserver.service.server.ServerService;
import com.drarano.dview8.coreserver.service.sflow.CoreServerSflowAlarmService;
import com.drarano.dview8.coreserver.service.sflow.CoreServerSflowService;
import com.drarano.dview8.coreserver.service.task.CoreServerTaskService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.coreserver.utils.SpringContextUtil;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.sflow.ReportItemDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneHourDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class CoreServerCronServiceImpl implements CoreServerCronService {

	private static final Logger logger = LoggerFactory.getLogger(CoreServerCronServiceImpl.class);

	@Autowired
	private ProbeDBService probeDBService;

	@Autowired
	private CoreServerLockService lockService;

	@Resource
	private LocalCacheConfig localCacheConfig;

	@Autowired
	private CoreServerDebugService debugService;

	@Autowired
	private CoreServerTaskService taskService;

	@Autowired
	private CoreServerScheduleTaskService scheduleTaskService;

	@Autowired
	private InterfaceDBService interfaceDBService;

	@Autowired
	private ServerService serverService;

	@Autowired
	private CoreServerSflowService sflowService;

	@Autowired
	private CoreServerSflowAlarmService sflowAlarmService;

	@Autowired
	private CoreServerNotificationService notificationService;

	@Autowired
	private CoreServerLogService logService;

	@Autowired
	private CoreServerAlarmService alarmService;

	@Autowired
	private SflowPacketOneHourDBService sflowPacketOneHourDBService;

	@Autowired
	private ReportItemDBService reportItemDBService;

	/**
	 * Receives AddFlowsToDbJob submissions from the one-minute handler; the returned future is
	 * discarded, so nothing waits for or observes the flush.
	 */
	@Resource(name = "flow_pks_w")
	private ThreadPoolTaskExecutor flowPksExecutor;

	@Autowired
	private CoreServerCacheService cacheService;

	@Autowired
	private LicenseServerService licenseServerService;

	/**
	 * Receives every DataMergeJob; submissions are fire-and-forget, so a merge may still be
	 * running when the next tick of the same schedule queues another.
	 */
	@Resource(name = "cs_data_merge")
	private ThreadPoolTaskExecutor dataMergeExecutor;

	/**
	 * Runs every CoreServerJob wrapper; the submitting method blocks on the future for a timeout
	 * chosen per schedule.
	 */
	@Resource(name = "cs_corn_task")
	private ThreadPoolTaskExecutor cronTaskExecutor;

	/**
	 * Used only by the daily handler to remove lock records by date.
	 */
	@Autowired
	private CoreTaskLockPersistence taskLockPersistence;

	// 分布式锁
	private static final String lockTwoSeconds = "Lock_TwoSeconds";
	/**
	 * lockOneMinute is taken by doThreeMinutes, not doOneMinute; the other handlers pass literal
	 * key strings, which must match exactly between each tryLock and unlock.
	 */
	private static final String lockTenSeconds = "Lock_TenSeconds";
	private static final String lockOneMinute = "Lock_OneMinute";
	private static final String lockTwoHours = "Lock_TwoHours";

	/**
	 * 每2秒执行，用于执行2秒钟级别的定时任务
	 */
	@Override
	@Scheduled(cron = "0/2 * * * * ?")
	@Async("cs_cron")
	public void doTwoSeconds() {
		// When the database is flagged unavailable the tick returns at once: no job is queued and
		// no lock is touched.
		if (!cacheService.isDBConnectAvailable()) {
			return;
		}
		// check always returns true, and handle's result is always null before it reaches the
		// empty acceptResult, so the job exists only for the side effects of the handler. The
		// later schedules repeat this pattern.
		CoreServerJob job = new CoreServerJob() {
			@Override
			public boolean check() {
				return true;
			}

			public String runCronTask() {
				handleTwoSecondsTasks();
				return null;
			}

			public void acceptResult(String result) {
			}

			@Override
			public void postHandle(Object result) {
				acceptResult((String) result);
			}

			@Override
			public Object handle() {
				return runCronTask();
			}
		};
		// The Task only carries a type label naming this tick; it is attached to the job before
		// submission.
		Task task = new Task();
		task.setTaskType("doTwoSeconds-thread");
		job.setJob(task);
		Future<?> future = cronTaskExecutor.submit(job);
		try {
			// Waits at most 180000 ms, the same value passed to tryLock in the handler. A timeout
			// is only logged; the future is not cancelled, so the job may keep running while later
			// ticks queue more jobs, and the lock is what keeps their work from overlapping.
			future.get(180000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			logger.error("[cron] doTwoSeconds timeout:{}", 180000);
		}

	}

	private void handleTwoSecondsTasks() {
		try {
			// When another holder has the lock, tryLock returns false and this tick does nothing.
			// The order inside matters: tasks held in the cache are written to the database first,
			// so handleDBTasks also sees the records flushed in this same run.
			if (lockService.tryLock(lockTwoSeconds, 180000)) {
				// 记录开始时间
				Date date = new Date();
				// 从缓存中获取任务记录写入数据库
				taskService.handleCsCacheTasks();
				// 处理数据库中的任务记录
				taskService.handleDBTasks();
				// 记录执行时间
				debugService.recordTaskRunTime(lockTwoSeconds, date);
				lockService.unlock(lockTwoSeconds);
			}

		} catch (Exception e) {
			logger.error("Execute periodic(0/2 * * * * ?) tasks failed({})", Utils.getErrorMsg(e));
		}
	}

	/**
	 * 空实现
	 */
	@Override
	public void doThreeSeconds() {

	}

	/**
	 * 每分钟的第0秒和第38秒执行
	 */
	@Override
	@Scheduled(cron = "0/38 * * * * ?")
	@Async("cs_cron")
	public void doTenSeconds() {
		// Although the comment says every ten seconds, the cron expression 0/38 fires at seconds 0
		// and 38 of each minute.
		if (!cacheService.isDBConnectAvailable()) {
			return;
		}
		CoreServerJob job = new CoreServerJob() {
			@Override
			public boolean check() {
				return true;
			}

			public String runCronTask() {
				handleTenSecondsTasks();
				return null;
			}

			public void acceptResult(String result) {
			}

			@Override
			public void postHandle(Object result) {
				acceptResult((String) result);
			}

			@Override
			public Object handle() {
				return runCronTask();
			}
		};
		Task task = new Task();
		task.setTaskType("doTenSeconds-thread");
		job.setJob(task);
		Future<?> future = cronTaskExecutor.submit(job);
		try {
			// The 60000 ms wait equals the lock value used in handleTenSecondsTasks.
			future.get(60000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			logger.error("[cron] doTenSeconds timeout:{}", 60000);
		}
	}

	/**
	 * 刷新服务器状态并查询在线探针的任务
	 */
	private void handleTenSecondsTasks() {
		// The two steps have separate try blocks, so a failure while refreshing the server does
		// not stop the probe query. Because both catch Exception, the unlock at the end is reached
		// after either outcome.
		if (lockService.tryLock(lockTenSeconds, 60000)) {
			// 刷新服务器状态
			try {
				serverService.refreshCoreServer();
			} catch (DataAccessResourceFailureException e) {
				logger.error("org.springframework.dao.DataAccessResourceFailureException:\n{}", Utils.getErrorMsg(e));
			} catch (Exception e) {
				logger.error("Execute periodic(0/10 * * * * ?) refreshCoreServer tasks failed:\n{}",
						Utils.getErrorMsg(e));
			}

			// 查询在线探针的任务
			try {
				// Only probes whose cached info is flagged online are queried. Each query is timed
				// and logged only when it takes more than 1000 ms: a 1500 ms query is logged, an
				// 800 ms one is not.
				cacheService.getProbeInfoCache().forEach((probeId, probe) -> {
					if (probe.getBooleanValue("online")) {
						long starTime = System.currentTimeMillis();
						boolean hasSendTask = cacheService.queryProbeSendTask(probeId);
						long costTime = System.currentTimeMillis() - starTime;
						if (costTime > 1000) {
							logger.info("[LoadProbeTask] Has probe({}) task:{},time:{}", probeId, hasSendTask,
									costTime);
						}
					}
				});
			} catch (Exception e) {
				logger.error("Execute periodic(0/10 * * * * ?) queryProbeSendTask tasks failed:\n{}",
						Utils.getErrorMsg(e));
			}
			lockService.unlock(lockTenSeconds);
		}
	}

	/**
	 * Fires at second 0 of every minute, the same moment as doThreeMinutes. The 480000 ms wait is
	 * eight times the period, so several ticks may be blocked here at once.
	 */
	@Override
	@Scheduled(cron = "0 0/1 * * * ?")
	@Async("cs_cron")
	public void doOneMinute() {

		if (!cacheService.isDBConnectAvailable()) {
			return;
		}
		CoreServerJob job = new CoreServerJob() {
			@Override
			public boolean check() {
				return true;
			}

			public String runCronTask() {
				handleOneMinuteTasks();
				return null;
			}

			public void acceptResult(String result) {
			}

			@Override
			public void postHandle(Object result) {
				acceptResult((String) result);
			}

			@Override
			public Object handle() {
				return runCronTask();
			}
		};
		Task task = new Task();
		task.setTaskType("doOneMinute-thread");
		job.setJob(task);
		Future<?> future = cronTaskExecutor.submit(job);
		try {
			// Eight minutes; a timeout is logged and the job is left running.
			future.get(480000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			logger.error("[cron] doOneMinute timeout:{}", 480000);
		}
	}

	private void handleOneMinuteTasks() {
		try {
			Date nowDate = new Date();
			// Both locks are requested before any work starts, with 300000 ms and 180000 ms; each
			// block below runs only if its own lock was granted.
			boolean lockNF_AddDB = lockService.tryLock("LockKey_sflow_alarm", 300000);

			boolean lockStartAndReleaseTask = lockService.tryLock("LockKey_executeScheduleTask", 180000);

			// 获取license信息
			String licenseVersion = licenseServerService.getLicenseType();
			// The license type is read and stored in the local cache config on every tick and on
			// every node, independent of either lock.
			localCacheConfig.setSysVersion(licenseVersion);

			// 刷新Server状态
			serverService.monitorServers();

			// 启动和关闭任务检测
			if (lockStartAndReleaseTask) {
				Date nowDate1 = new Date();
				try {
					// The finally block releases the lock even when the scan throws. The exception
					// then reaches the outer catch, which skips the remaining steps of this
					// minute.
					scheduleTaskService.scanScheduleTasks();
					debugService.recordTaskRunTime("LockKey_executeScheduleTask", nowDate1);
				} finally {
					lockService.unlock("LockKey_executeScheduleTask");
				}
			}

			// sflow告警
			if (lockNF_AddDB) {
				Date nowDate1 = new Date();
				try {
					sflowAlarmService.checkSflowAlarms();
					debugService.recordTaskRunTime("LockKey_sflow_alarm", nowDate1);
				} finally {
					lockService.unlock("LockKey_sflow_alarm");
				}
			}
			// The flush job is queued when either static packet map in CoreServerCacheServiceImpl
			// holds entries. No lock guards this step. The job gets nowDate, captured at the start
			// of the handler, so it carries the tick time rather than the time it actually runs.
			if (!CoreServerCacheServiceImpl.getFlow2LengthPksMap().isEmpty()
					|| !CoreServerCacheServiceImpl.getNetflowLengthPksMap().isEmpty()) {
				AddFlowsToDbJob flowsToDbJob = new AddFlowsToDbJob();
				flowsToDbJob.setNowDate(nowDate);
				flowsToDbJob.setSflowPacketOneHourDBService(sflowPacketOneHourDBService);
				flowPksExecutor.submit(flowsToDbJob);
			}
			// Runs on every tick with no lock, after every other step of this handler.
			monitorProbeOffline();
		} catch (Exception e) {
			logger.error("Execute periodic(0 0/1 * * * ?) tasks failed({})", Utils.getErrorMsg(e));
		}
	}

	/**
	 * 每2分钟执行
	 */
	@Override
	@Scheduled(cron = "0 0/2 * * * ?")
	@Async("cs_cron")
	public void doTwoMinutes() {
		if (!cacheService.isDBConnectAvailable()) {
			return;
		}
		CoreServerJob job = new CoreServerJob() {
			@Override
			public boolean check() {
				return true;
			}

			public String runCronTask() {
				handleTwoMinutesTasks();
				return null;
			}

			public void acceptResult(String result) {
			}

			@Override
			public void postHandle(Object result) {
				acceptResult((String) result);
			}

			@Override
			public Object handle() {
				return runCronTask();
			}
		};
		Task task = new Task();
		task.setTaskType("doTwoMinutes-thread");
		job.setJob(task);
		Future<?> future = cronTaskExecutor.submit(job);
		try {
			// 780000 ms is thirteen minutes, well beyond the two-minute period.
			future.get(780000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			logger.error("[cron] doTwoMinutes timeout:{}", 780000);
		}
	}

	private void handleTwoMinutesTasks() {
		try {

			// All three locks are requested before any block runs. Each block frees only its own
			// lock, and only when its work returns normally, because any exception jumps to the
			// catch below.
			boolean lock_alarmProcessing = lockService.tryLock("LockKey_sflowStatusManage", 180000);

			// 告警邮件发送
			boolean lock_alarmSendEmail = lockService.tryLock("LockKey_alarmSendEmail", 300000);

			boolean lock_handleTimeoutTask = lockService.tryLock("LockKey_handleTimeoutTask", 300000);

			if (lock_alarmProcessing) {
				Date nowDate = new Date();
				sflowService.sflowStatusManage();
				debugService.recordTaskRunTime("LockKey_sflowStatusManage", nowDate);
				lockService.unlock("LockKey_sflowStatusManage");
			}

			if (lock_alarmSendEmail) {
				Date nowDate = new Date();
				notificationService.sendUserNotification();
				debugService.recordTaskRunTime("LockKey_alarmSendEmail", nowDate);
				lockService.unlock("LockKey_alarmSendEmail");
			}

			// Unlike the two blocks above, this one records no run time; config results are
			// handled before report results.
			if (lock_handleTimeoutTask) {
				scheduleTaskService.handleOverTimeConfigResult();
				scheduleTaskService.handleOverTimeReportResult();
				lockService.unlock("LockKey_handleTimeoutTask");
			}

		} catch (Exception e) {
			logger.error("Execute periodic(0 0/2 * * * ?) tasks failed({})", Utils.getErrorMsg(e));
		}
	}

	/**
	 * 每分钟执行
	 */
	@Override
	@Scheduled(cron = "0 0/1 * * * ?")
	@Async("cs_cron")
	public void doThreeMinutes() {
		// Fires every minute despite the name and the log text. It has no database check and no
		// job wrapper: the lock attempt and the log printing run directly on the calling thread.
		if (lockService.tryLock(lockOneMinute, 60000)) {
			try {
				// 定时打印日志
				debugService.printlogs();
			} catch (Exception e) {
				logger.error("Execute periodic(0 0/3 * * * ?) tasks failed({})", Utils.getErrorMsg(e));
			}
			lockService.unlock(lockOneMinute);
		}
	}

	/**
	 * 每15分钟执行的定时任务
	 */
	@Override
	@Scheduled(cron = "0 0/15 * * * ?")
	@Async("cs_cron")
	public void doFifteenMinutes() {
		if (!cacheService.isDBConnectAvailable()) {
			return;
		}
		// 天统计
		try {
			Date nowDate = new Date();
			// The merge job is taken from the Spring context, given a Task built from the merge
			// enum value, and queued without waiting, before the CoreServerJob below is submitted.
			DataMergeJob job1 = SpringContextUtil.getBean(DataMergeJob.class);
			job1.setJob(TaskUtils.buildTask(DataMergeEnum.Hour_To_Day.getValue(), ""));
			job1.setNowDate(nowDate);
			job1.setMergeType(DataMergeEnum.Hour_To_Day);
			dataMergeExecutor.submit(job1);
		} catch (Exception e) {
			logger.error("Execute periodic(0 0/15 * * * ?) tasks failed({})", Utils.getErrorMsg(e));
		}
		CoreServerJob job = new CoreServerJob() {
			@Override
			public boolean check() {
				return true;
			}

			public String runCronTask() {
				handleFifteenMinutesTasks();
				return null;
			}

			public void acceptResult(String result) {
			}

			@Override
			public void postHandle(Object result) {
				acceptResult((String) result);
			}

			@Override
			public Object handle() {
				return runCronTask();
			}
		};
		Task task = new Task();
		task.setTaskType("doFifteenMinutes-thread");
		job.setJob(task);
		Future<?> future = cronTaskExecutor.submit(job);
		try {
			// Waits up to 600000 ms, ten minutes.
			future.get(600000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			logger.error("[cron] doFifteenMinutes timeout:{}", 600000);
		}
	}

	private void handleFifteenMinutesTasks() {
		// 清理probe数据
		Date date = new Date();
		// Both locks are requested before either job runs, and both use the same start date. The
		// run time recorded for the PoE check therefore counts from the start of the handler,
		// including the time spent cleaning probes.
		boolean lock_cleanProbe = lockService.tryLock("LockKey_cleanProbe", 300000);
		boolean lock_checkPoeStatus = lockService.tryLock("LockKey_checkPoeStatus", 300000);
		if (lock_cleanProbe) {
			serverService.cleanInvaildProbe();
			debugService.recordTaskRunTime("LockKey_cleanProbe", date);
			lockService.unlock("LockKey_cleanProbe");
		}
		if (lock_checkPoeStatus) {
			scheduleTaskService.checkPortPoeStatus();
			debugService.recordTaskRunTime("LockKey_checkPoeStatus", date);
			lockService.unlock("LockKey_checkPoeStatus");
		}

	}

	/**
	 * 每30分钟执行的定时任务
	 */
	@Override
	@Scheduled(cron = "0 0/30 * * * ?")
	@Async("cs_cron")
	public void doThirtyMinutes() {
		// This schedule only queues the port-traffic hour-to-day merge; it has no handler job.
		if (!cacheService.isDBConnectAvailable()) {
			return;
		}
		// 天统计
		try {
			Date nowDate = new Date();
			DataMergeJob job1 = SpringContextUtil.getBean(DataMergeJob.class);
			job1.setJob(TaskUtils.buildTask(DataMergeEnum.Hour_To_Day_PortTraffic.getValue(), ""));
			job1.setNowDate(nowDate);
			job1.setMergeType(DataMergeEnum.Hour_To_Day_PortTraffic);
			dataMergeExecutor.submit(job1);
		} catch (Exception e) {
			logger.error("Execute periodic(0 0/31 * * * ?) tasks failed({})", Utils.getErrorMsg(e));
		}
	}

	/**
	 * 每2小时执行的定时任务
	 */
	@Override
	@Scheduled(cron = "0 3 0/2 * * ?")
	@Async("cs_cron")
	public void doTwoHours() {
		// The cron expression fires at minute 3 of every even hour (00:03, 02:03 … 22:03). It
		// queues the week merge, then waits up to 300000 ms for the handler.
		if (!cacheService.isDBConnectAvailable()) {
			return;
		}
		// 周统计
		try {
			Date nowDate = new Date();
			DataMergeJob job2 = SpringContextUtil.getBean(DataMergeJob.class);
			job2.setJob(TaskUtils.buildTask(DataMergeEnum.Day_To_Week.getValue(), ""));
			job2.setNowDate(nowDate);
			job2.setMergeType(DataMergeEnum.Day_To_Week);
			dataMergeExecutor.submit(job2);
		} catch (Exception e) {
			logger.error("Execute periodic(0 0 0/2 * * ?) tasks failed({})", Utils.getErrorMsg(e));
		}
		CoreServerJob job = new CoreServerJob() {
			@Override
			public boolean check() {
				return true;
			}

			public String runCronTask() {
				handleTwoHoursTasks();
				return null;
			}

			public void acceptResult(String result) {
			}

			@Override
			public void postHandle(Object result) {
				acceptResult((String) result);
			}

			@Override
			public Object handle() {
				return runCronTask();
			}
		};
		Task task = new Task();
		task.setTaskType("doTwoHours-thread");
		job.setJob(task);
		Future<?> future = cronTaskExecutor.submit(job);
		try {
			future.get(300000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			logger.error("[cron] doTwoHours timeout:{}", 300000);
		}
	}

	private void handleTwoHoursTasks() {
		// startProbe is called for every probe stored in the database, whatever its status, and a
		// null or empty list skips the loop. Per-probe logging depends on the static
		// LogPrint.LogSyncData flag.
		if (lockService.tryLock(lockTwoHours, 300000)) {
			// 同步配置数据到所有探针
			List<Probe> probes = probeDBService.queryAll();
			if (!Utils.isEmpty(probes)) {
				for (Probe probe : probes) {
					if (LogPrint.LogSyncData) {
						logger.info("[{}] Synchronize configuration data to probe.", probe.getProbeId());
					}
					serverService.startProbe(probe);
				}
			}

			lockService.unlock(lockTwoHours);
		}
	}

	/**
	 * 每8小时执行的定时任务
	 */
	@Override
	@Scheduled(cron = "0 15 0/8 * * ?")
	@Async("cs_cron")
	public void doEightHours() {
		// Fires at 00:15, 08:15 and 16:15. It queues the month merge, then waits up to 600000 ms,
		// the same value as the lock in handleEightHoursTasks.
		if (!cacheService.isDBConnectAvailable()) {
			return;
		}
		// 月统计
		try {
			Date nowDate = new Date();
			DataMergeJob job2 = SpringContextUtil.getBean(DataMergeJob.class);
			job2.setJob(TaskUtils.buildTask(DataMergeEnum.Week_To_Month.getValue(), ""));
			job2.setNowDate(nowDate);
			job2.setMergeType(DataMergeEnum.Week_To_Month);
			dataMergeExecutor.submit(job2);
		} catch (Exception e) {
			logger.error("Execute periodic(0 0 0/8 * * ?) tasks failed({})", Utils.getErrorMsg(e));
		}
		CoreServerJob job = new CoreServerJob() {
			@Override
			public boolean check() {
				return true;
			}

			public String runCronTask() {
				handleEightHoursTasks();
				return null;
			}

			public void acceptResult(String result) {
			}

			@Override
			public void postHandle(Object result) {
				acceptResult((String) result);
			}

			@Override
			public Object handle() {
				return runCronTask();
			}
		};
		Task task = new Task();
		task.setTaskType("doEightHours-thread");
		job.setJob(task);
		Future<?> future = cronTaskExecutor.submit(job);
		try {
			future.get(600000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			logger.error("[cron] doEightHours timeout:{}", 600000);
		}
	}

	private void handleEightHoursTasks() {
		Date date = new Date();
		// Logs are trimmed before alarms. The run time is recorded before the port status refresh,
		// which runs last while the lock is still held.
		if (lockService.tryLock("LockKey_removeLog", 600000)) {
			logService.retainLogs();
			alarmService.retainAlarms();
			debugService.recordTaskRunTime("LockKey_removeLog", date);
			// 更新所有端口状态
			updateAllPortStatus();
			lockService.unlock("LockKey_removeLog");
		}
	}

	/**
	 * 每24小时执行的定时任务
	 */
	@Override
	@Scheduled(cron = "0 0 0 * * ?")
	@Async("cs_cron")
	public void doTwentyFourHours() {
		// Fires daily at midnight; it queues the quarter merge before running the cleanup handler.
		if (!cacheService.isDBConnectAvailable()) {
			return;
		}
		// 季度统计
		try {
			Date nowDate = new Date();
			DataMergeJob job3 = SpringContextUtil.getBean(DataMergeJob.class);
			job3.setJob(TaskUtils.buildTask(DataMergeEnum.Month_To_Quarter.getValue(), ""));
			job3.setNowDate(nowDate);
			job3.setMergeType(DataMergeEnum.Month_To_Quarter);
			dataMergeExecutor.submit(job3);
		} catch (Exception e) {
			logger.error("Execute periodic(0 0 0 * * ?) tasks failed({})", Utils.getErrorMsg(e));
		}
		CoreServerJob job = new CoreServerJob() {
			@Override
			public boolean check() {
				return true;
			}

			public String runCronTask() {
				handleTwentyFourHoursTasks();
				return null;
			}

			public void acceptResult(String result) {
			}

			@Override
			public void postHandle(Object result) {
				acceptResult((String) result);
			}

			@Override
			public Object handle() {
				return runCronTask();
			}
		};
		Task task = new Task();
		task.setTaskType("doTwentyFourHours-thread");
		job.setJob(task);
		Future<?> future = cronTaskExecutor.submit(job);
		try {
			future.get(300000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			logger.error("[cron] doTwentyFourHours timeout:{}", 300000);
		}
	}

	private void handleTwentyFourHoursTasks() {
		Date date = new Date();
		// The same date is used for both removals and as the start of the recorded run time.
		// Report items are then trimmed with the value 1000000.
		if (lockService.tryLock("LockKey_removeTask", 300000)) {
			// removeTask
			taskLockPersistence.removeByOneDay(date);
			taskService.removeByOneDayAndStatus(date, null);
			debugService.recordTaskRunTime("LockKey_removeTask", date);
			// report item
			reportItemDBService.retainReportItems(1000000);
			lockService.unlock("LockKey_removeTask");
		}
	}

	/**
	 * 分页读取所有端口，将其状态放入监控结果缓存
	 */
	private void updateAllPortStatus() {
		// Reads only the index, device id, admin status and link status columns. Each page is
		// turned into one PortStatus list and stored through one putMonitorResultData call under
		// "PortStatus", so 4500 ports give three calls of 2000, 2000 and 500 entries. Exceptions
		// are caught here, so the eight-hour handler still reaches its unlock.
		try {
			long startTime = System.currentTimeMillis();
			long portCount = interfaceDBService.countAll();
			// Pages are counted as portCount / 2000 + 1, so the remainder always gets its own
			// slot. For 4500 ports that is 3 pages, all requested with size 2000, the last one
			// returning 500. For 4000 ports there are also 3 pages, but the last one has a
			// remainder of 0 and is skipped. With 0 ports the single page is skipped and nothing
			// is queried.
			long pages = portCount / 2000 + 1;
			int pageCount = 2000;
			for (int pages_i = 0; pages_i < pages; pages_i++) {
				// pageCount stays 2000 for every page so that page offsets line up. The last
				// page is skipped only when the remainder is 0.
				if ((pages_i == pages - 1) && (portCount % 2000 == 0))
					continue;
				// Page numbers passed to the query start at 1, hence pages_i + 1.
				List<Interface> ports = interfaceDBService.queryInterfaceByPage(pages_i + 1, pageCount,
						new String[] { "index", "deviceId", "adminStatus", "linkStatus" });
				if (!Utils.isEmpty(ports)) {
					List<PortStatus> portStatuses = new ArrayList<>();
					for (Interface port_i : ports) {
						PortStatus portStatus = new PortStatus();
						portStatus.setCreateTime(new Date());
						portStatus.setDeviceId(port_i.getDeviceId());
						portStatus.setIfIndex(port_i.getIndex());
						// Each entry's status comes from Utils.getPortStatus, which combines admin
						// and link status. Its cause is marked schedule_task, and its timestamp is
						// taken per port.
						portStatus.setStatus(Utils.getPortStatus(port_i.getAdminStatus(), port_i.getLinkStatus()));
						portStatus.setCause("schedule_task");
						portStatuses.add(portStatus);
					}
					if (!Utils.isEmpty(portStatuses)) {
						List<JSONObject> statusList = new ArrayList<>();
						JSONObject portStatusData = new JSONObject();
						portStatusData.put("portStatuses", portStatuses);
						statusList.add(portStatusData);
						cacheService.putMonitorResultData("PortStatus", statusList);
					}
				}
			}
			long endTime = System.currentTimeMillis();
			long costTime = endTime - startTime;
			// Timing is logged only when the whole pass takes more than 3000 ms.
			if (costTime > 3000) {
				logger.info("[UpdateAllPortStatus] portCount:{},HandleTime:{}", portCount, costTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reconciles the database probe status with the cache, using a cutoff of now minus three
	 * minutes (at 10:07 the cutoff is 10:04).
	 */
	private void monitorProbeOffline() {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.MINUTE, -3);
			Date earlyDate = cal.getTime();
			List<String> offlineProbeList = Lists.newArrayList();
			List<Probe> probeList = probeDBService.queryAll();
			if (!Utils.isEmpty(probeList)) {
				Map<String, Date> updateProbeMap = new HashMap<>();
				probeList.forEach(probe -> {
					String id = probe.getProbeId();
					// Only probes that the database lists as online with an update time older than
					// the cutoff are examined.
					if ("online".equals(probe.getStatus())
							&& probe.getUpdateTime().before(earlyDate)) {
						// 更新时间小于当前时间--3分钟 ，但是状态为online
						Date theUpdateTime = cacheService.getProbeUpdateTime(id);
						// If the cache has no time, or its time is also older than the cutoff, the
						// probe is treated as offline. If the cache time is newer than the
						// database time (database 10:02, cache 10:06), the database is refreshed
						// to the cache time and the probe stays online. Equal times match neither
						// branch, so nothing happens.
						if ((theUpdateTime == null || theUpdateTime.before(earlyDate))) {
							// 探针已经离线了
							offlineProbeList.add(probe.getProbeId());
							cacheService.updateProbeStatus(id, false);
						} else if (theUpdateTime != null && probe.getUpdateTime().before(theUpdateTime)) {
							updateProbeMap.put(id, theUpdateTime);
						}
					}
				});
				
				if (!updateProbeMap.isEmpty()) {
					// All stale database times are refreshed in one batch call after the loop.
					probeDBService.refreshProbeUpdateTime(updateProbeMap);
				}
			}
			
			if (!offlineProbeList.isEmpty()) {
				// All offline probes of this pass go into a single job of type probe-offline;
				// nothing is queued or logged when the list is empty.
				Task task = new Task();
				task.setTaskType("probe-offline");
				serverService.addProbeOfflineJob(offlineProbeList, task);
				logger.info("[ProbeMonitor] OfflineProbe:{}", String.join(",", offlineProbeList));
			}		
		} catch (Exception e) {
			// Failures are printed and not rethrown, so the one-minute handler's own catch never
			// sees them.
			e.printStackTrace();
		}		
	}
}
