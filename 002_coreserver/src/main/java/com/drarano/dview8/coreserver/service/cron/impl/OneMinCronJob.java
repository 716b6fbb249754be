/*
 * Runs the one-minute core-server duties. It refreshes the cached system version from the license
 * service and checks servers. When the caller has set the matching flag, it also scans schedule
 * tasks and checks sflow alarms. Collaborators and both flags arrive through setters before handle
 * runs. Neither lock named here is acquired in this class; handle only releases it. Each release
 * sits in a finally block, so the lock is freed even when its guarded step throws.
 */
package com.drarano.dview8.coreserver.service.cron.impl;

import com.drarano.dview8.coreserver.base.cache.config.LocalCacheConfig;
import com.drarano.dview8.coreserver.base.lock.CoreServerLockService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.debug.CoreServerDebugService;
import com.drarano.dview8.coreserver.service.schedule.CoreServerScheduleTaskService;
import com.drarano.dview8.coreserver.service.server.ServerService;
import com.drarano.dview8.coreserver.service.sflow.CoreServerSflowAlarmService;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.drarano.dview8.database.service.system.SystemActiveInfoDBService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

public class OneMinCronJob extends CoreServerJob<String, Boolean> {
	private boolean exeGenSflowAlarm;
	private boolean exeScheduleTask;
	private LocalCacheConfig localCache;
	private ServerService serverService;
	private SystemActiveInfoDBService systemActiveInfoDBService;
	private CoreServerScheduleTaskService coreServerScheduleTaskService;
	private CoreServerDebugService coreServerDebugService;
	private CoreServerSflowAlarmService coreServerSflowAlarmService;
	private LicenseServerService licenseServer;

	@Autowired
	private CoreServerLockService coreServerLockService;

	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		// These two calls run unconditionally and before both guarded steps. If either throws,
		// neither optional step runs and neither lock is released by this method.
		localCache.setSysVersion(licenseServer.getLicenseType());
		serverService.monitorServers();
		// 检查所有任务
		if (exeScheduleTask) {
			// The start time is taken just before the scan, so the recorded run time covers only
			// the scan.
			Date startTime = new Date();
			try {
				coreServerScheduleTaskService.scanScheduleTasks();
				coreServerDebugService.recordTaskRunTime("LockKey_executeScheduleTask", startTime);
			} finally {
				// The unlock runs even when the scan or the timing record throws. The exception
				// still propagates out of handle, so the alarm step below is then skipped without
				// releasing its lock.
				coreServerLockService.unlock("LockKey_executeScheduleTask");
			}
		}
		// 产生流量告警
		if (exeGenSflowAlarm) {
			Date startTime = new Date();
			try {
				// As above, the alarm check is timed from just before the call and recorded under
				// the same key that is unlocked.
				coreServerSflowAlarmService.checkSflowAlarms();
				coreServerDebugService.recordTaskRunTime("LockKey_sflow_alarm", startTime);
			} finally {
				coreServerLockService.unlock("LockKey_sflow_alarm");
			}
		}
		// Returns true whenever it completes; failures reach the caller only as exceptions.
		return true;
	}

	@Override
	public void postHandle(Boolean responseResult) {

	}

	public void setExeGenSflowAlarm(boolean exeGenSflowAlarm) {
		this.exeGenSflowAlarm = exeGenSflowAlarm;
	}

	public void setExeScheduleTask(boolean exeScheduleTask) {
		this.exeScheduleTask = exeScheduleTask;
	}

	public void setLocalCache(LocalCacheConfig localCache) {
		this.localCache = localCache;
	}

	public void setServerService(ServerService serverService) {
		this.serverService = serverService;
	}

	public void setSystemActiveInfoDBService(SystemActiveInfoDBService systemActiveInfoDBService) {
		this.systemActiveInfoDBService = systemActiveInfoDBService;
	}

	public void setCoreServerScheduleTaskService(CoreServerScheduleTaskService coreServerScheduleTaskService) {
		this.coreServerScheduleTaskService = coreServerScheduleTaskService;
	}

	public void setCoreServerDebugService(CoreServerDebugService coreServerDebugService) {
		this.coreServerDebugService = coreServerDebugService;
	}

	public void setCoreServerSflowAlarmService(CoreServerSflowAlarmService coreServerSflowAlarmService) {
		this.coreServerSflowAlarmService = coreServerSflowAlarmService;
	}

	public void setLicenseServer(LicenseServerService licenseServer) {
		this.licenseServer = licenseServer;
	}
}
