/*
 * Records the outcome of a southbound device-template task. handle does no work and returns true,
 * so postHandle marks the stored task SUCCESS and saves the job's message, the current time and
 * the job's result onto it. A null or false result would instead mark it FAILED and move the job
 * to the failure tasks tagged "South".
 */
package com.drarano.dview8.coreserver.service.template.job;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

public class DeviceTemplateAddSouthJob extends CoreServerJob<Void, Boolean> {
	private TaskDBService taskDBService;
	private FailureTaskDBService failureTaskDBService;

	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		return true;
	}

	@Override
	public void postHandle(Boolean result) {
		Task job = this.getJob();
		String taskId = job.getTaskId();
		Task task = taskDBService.queryTaskById(taskId);
		if (task != null) {
			if (result != null && result) {
				task.setTaskStatus(TaskStatus.SUCCESS.getValue());
			} else {
				task.setTaskStatus(TaskStatus.FAILED.getValue());
			}
			task.setErrorMessage(this.getMsg());
			task.setUpdateTime(new Date());
			// The job's result is copied onto the stored task.
			task.setResult(job.getResult());
			taskDBService.modifyTaskById(task);
		}
		if (result == null || !result) {
			failureTaskDBService.moveTask2FailureTaskWithCheck(job, "South");
		}
	}

	/**
	 * getDataServerTaskService and setDataServerTaskService read and write the taskDBService
	 * field.
	 */
	public TaskDBService getDataServerTaskService() {
		return taskDBService;
	}

	public void setDataServerTaskService(TaskDBService taskDBService) {
		this.taskDBService = taskDBService;
	}

	public FailureTaskDBService getFailureTaskDBService() {
		return failureTaskDBService;
	}

	public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
		this.failureTaskDBService = failureTaskDBService;
	}

}
