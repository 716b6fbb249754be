/*
 * Records an alarm-command message as a system log entry, then settles the task that carried it.
 * handle parses the JSON content into a string map, and saveAlarmLog writes one SystemLog from the
 * map's ip and message entries. postHandle then updates the stored task's status and, on a null or
 * false result, moves the task to the failure store.
 */
package com.drarano.dview8.coreserver.service.alarm.job;

import com.drarano.dview8.common.model.log.SystemLog;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class AlarmScriptSouthJob extends CoreServerJob<String, Boolean> {

	private TaskDBService taskDBService;

	private FailureTaskDBService failureTaskDBService;

	private SystemLogDBService systemLogDBService;

	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		String msg = getJobContent();
		// Every value is read as a String, and keys other than ip and message are ignored.
		Map<String, String> map = Utils.jsonStr2Map(msg, String.class);
		saveAlarmLog(map);
		return Boolean.TRUE;
	}

	private void saveAlarmLog(Map<String, String> map) {
		Date currentDate = new Date();
		SystemLog systemLog = new SystemLog();
		systemLog.setId(Utils.getUUID());
		systemLog.setLogType("Alarm Command");
		// A missing ip or message key leaves the field null rather than failing.
		systemLog.setServerIp(map.get("ip"));
		// The network id, server type and status are fixed values, not taken from the message.
		systemLog.setNetworkId("00000000-0000-0000-0000-000000000001");
		systemLog.setServerType("Probe");
		systemLog.setServerStatus("online");
		systemLog.setDetail(map.get("message"));
		// One Date feeds all four time fields, so the create and update values match exactly.
		systemLog.setCreateTime(currentDate);
		systemLog.setUpdateTime(currentDate);
		systemLog.setCreateTimestamp(currentDate.getTime());
		systemLog.setUpdateTimestamp(currentDate.getTime());
		systemLogDBService.createSystemLogs(Arrays.asList(systemLog));
	}

	@Override
	public void postHandle(Boolean result) {
		Task task = getJob();
		String jobId = task.getTaskId();
		Task toSaveTask = taskDBService.queryTaskById(jobId);
		// If no stored task has this id, the status update is skipped, but the failure move below
		// still runs.
		if (toSaveTask != null) {
			// A null result counts as failure, the same as false.
			if (result != null && result) {
				toSaveTask.setTaskStatus(TaskStatus.SUCCESS.getValue());
			} else {
				toSaveTask.setTaskStatus(TaskStatus.FAILED.getValue());
			}
			toSaveTask.setErrorMessage(getMsg());
			toSaveTask.setUpdateTime(new Date());
			taskDBService.modifyTaskById(toSaveTask);
		}
		if (result == null || !result) {
			// The task is tagged "North" as it moves to the failure store.
			failureTaskDBService.moveTask2FailureTaskWithCheck(task, "North");
		}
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

	public SystemLogDBService getSystemLogDBService() {
		return systemLogDBService;
	}

	public void setSystemLogDBService(SystemLogDBService systemLogDBService) {
		this.systemLogDBService = systemLogDBService;
	}

}
