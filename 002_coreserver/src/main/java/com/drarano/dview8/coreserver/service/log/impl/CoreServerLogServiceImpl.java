/*
 * Queues incoming system logs for storage on the "cs_south" thread pool and trims the log and
 * config-task tables to a fixed size. addSystemLogSouthJob wraps a non-empty log list and its task
 * in a LogAddSouthJob, gives it the system-log DB service, and submits it, so the caller returns
 * before the logs are written. retainLogs passes one retain count to four DB services in turn.
 */
package com.drarano.dview8.coreserver.service.log.impl;

import com.drarano.dview8.common.model.log.SystemLog;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.service.log.CoreServerLogService;
import com.drarano.dview8.coreserver.service.log.job.LogAddSouthJob;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.log.DeviceConfigLogDBService;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class CoreServerLogServiceImpl implements CoreServerLogService {
	private static final Logger logger = LoggerFactory.getLogger(CoreServerLogServiceImpl.class);

	@Resource(name = "cs_south")
	private ThreadPoolTaskExecutor southExecutor;

	@Autowired
	private SystemLogDBService systemLogDBService;
	@Autowired
	private UserLogPersistence userLogPersistence;
	@Autowired
	private DeviceConfigLogDBService deviceConfigLogDBService;
	@Autowired
	private ConfigTaskDBService configTaskDBService;

	/**
	 * Each of the four retain calls receives this same value of 100000.
	 */
	private int retainCount = 100000;

	@Override
	public void addSystemLogSouthJob(List<SystemLog> systemLogs, Task task) {
		// An empty list is logged with the task's id and type and dropped, so no job is queued;
		// the task is read here, so it must be non-null even when there are no logs.
		if(Utils.isEmpty(systemLogs)) {
			logger.error("No systemLogs is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
			return;
		}
		LogAddSouthJob job = new LogAddSouthJob();
		job.setJob(task);
		job.setJobContent(systemLogs);
		// The job is created with new rather than injected, so the DB service has to be set by
		// hand before submitting or handle() would reach a null service.
		job.setSystemLogDBService(this.systemLogDBService);
		this.southExecutor.submit(job);
	}

	@Override
	public void retainLogs() {
		// The retain calls run one after another on the calling thread; if one throws, the later
		// ones are skipped.
		this.systemLogDBService.retainSyetemLogs(this.retainCount);
		this.deviceConfigLogDBService.retainDeviceConfigLogs(this.retainCount);
		this.userLogPersistence.retainUserLogs(this.retainCount);
		this.configTaskDBService.retainConfigTasks(retainCount);
	}

}
