/*
 * Refreshes parts of the core server cache for one job. handle() takes a CacheType job content,
 * checks its ids and type, and calls the matching refresh method on the cache service.
 * postHandle() then writes the outcome onto the stored task and, when the result is not true,
 * moves the job to the failure task store. Collaborators come in through setters, so they must all
 * be set before the job runs.
 */
package com.drarano.dview8.coreserver.base.cache.impl;

import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.model.basic.CacheType;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.coreserver.CoreServerDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The job content type is CacheType, and the Boolean returned by handle() is what postHandle()
 * receives.
 */
public class CoreServerCacheUpdateJob extends CoreServerJob<CacheType, Boolean>{
	private static final Logger logger = LoggerFactory.getLogger(CoreServerCacheUpdateJob.class);
	
	private CoreServerCacheService coreServerCacheHelper;
	private TaskDBService taskDBService;
	private FailureTaskDBService failureTaskDBService;
	private CoreServerDBService coreServerDBService;
	
	@Override
	public boolean check() {
		// Always true, so no job content is rejected before handle() runs.
		return true;
	}

	@Override
	public Boolean handle() {
		CacheType cacheType = getJobContent();
		List<String> ids = cacheType.getIds();
		CacheTypeEnum type = cacheType.getType();
        // A missing type or empty id list returns false, which postHandle() records as FAILED and
        // sends to the failure store.
        if (Utils.isEmpty(ids) || null == type) {
            logger.debug("Empty ids.");
            return false;
        }
        
        // The null check above is required, because a switch on a null enum throws
        // NullPointerException. A type with no case here does nothing and still returns true.
        switch (type) {
        case DEVICE_ALARM_SETTING:
            coreServerCacheHelper.refreshDeviceAlarmSettings(ids);
            break;
        case DEVICE_MONITOR_SETTING:
            coreServerCacheHelper.refreshDeviceMonitorSettings(ids);
            break;
        case ALARM_RULE_DEFINITION:
            coreServerCacheHelper.refreshAlarmRuleDefines(ids);
            break;
        case MONITOR_BATCH_ALARM_SETTING:
            coreServerCacheHelper.refreshMonitorBatchAlarmSettings(ids);
            break;
        case PORT_BATCH_ALARM_SETTING:
            coreServerCacheHelper.refreshPortBatchAlarmSettings(ids);
            break;
        case SYSLOG_BATCH_ALARM_SETTING:
            coreServerCacheHelper.refreshSyslogBatchAlarmSettings(ids);
            break;
        case TRAP_BATCH_ALARM_SETTING:
            coreServerCacheHelper.refreshTrapBatchAlarmSettings(ids);
            break;
        case SCHEDULE:
            coreServerCacheHelper.refreshSchedules(ids);
            break;
        case SCHEDULE_RANGE:
            coreServerCacheHelper.refreshScheduleRanges(ids);
            break;
        case MONITRO_CATEGORY:
            coreServerCacheHelper.refreshMonitorCategories(ids);
            break;
        }
        
        // True only means a refresh was dispatched. Exceptions thrown by a refresh are not caught
        // here.
        return true;
	}

	@Override
	public void postHandle(Boolean result) {
		Task job = getJob();
        String taskId = job.getTaskId();
        // The task is read back from the database by id, so the status is written onto the current
        // stored row. If no row exists, no status is updated, but the failure move below still
        // runs.
        Task task = taskDBService.queryTaskById(taskId);

        if (task != null) {
            // A null result counts as failure, like false.
            if (result != null && result == true) {
                task.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
                task.setTaskStatus(TaskStatus.FAILED.getValue());
            }

            // The message from getMsg() is stored whether the task succeeded or failed.
            task.setErrorMessage(this.getMsg());
            task.setUpdateTime(new Date());

            taskDBService.modifyTaskById(task);
        }

        // This check is separate from the task lookup, so a failed job is moved even when its task
        // row was not found.
        if (result == null || result == false) {
            failureTaskDBService.moveTask2FailureTaskWithCheck(job, "North");
        }
	}

	public CoreServerCacheService getCoreServerCacheHelper() {
		return coreServerCacheHelper;
	}

	/**
	 * handle() and postHandle() use the injected services without null checks.
	 */
	public void setCoreServerCacheHelper(CoreServerCacheService coreServerCacheHelper) {
		this.coreServerCacheHelper = coreServerCacheHelper;
	}

	public TaskDBService getTaskDBService() {
		return taskDBService;
	}

	public void setTaskDBService(TaskDBService taskDBService) {
		this.taskDBService = taskDBService;
	}

	public FailureTaskDBService getFailureTaskDBService() {
		return failureTaskDBService;
	}

	public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
		this.failureTaskDBService = failureTaskDBService;
	}

	public CoreServerDBService getCoreServerDBService() {
		return coreServerDBService;
	}

	public void setCoreServerDBService(CoreServerDBService coreServerDBService) {
		this.coreServerDBService = coreServerDBService;
	}

}
