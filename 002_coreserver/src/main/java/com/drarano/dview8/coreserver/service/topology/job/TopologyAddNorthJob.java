/*
 * Sets the stored task's status from a Boolean result and sends failed runs to failure-task
 * handling. In this class, check and handle both return true, so the real work is in postHandle.
 * postHandle reloads the task by id, marks it WAIT_PROBE_HANDLE on true or FAILED otherwise, and
 * saves it with the current message and time. On a null or false result it also moves the job
 * through failureTaskDBService, tagged "North".
 */
package com.drarano.dview8.coreserver.service.topology.job;

import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

public class TopologyAddNorthJob extends CoreServerJob<DiscoveryInput, Boolean>{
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
		Task job = getJob();
		String taskId = job.getTaskId();
		// The task is reloaded by id and not taken from getJob(). If the row is gone, the status
		// update is skipped, but the failure move below still runs.
		Task task = taskDBService.queryTaskById(taskId);
		if(task !=null ){
			if(result !=null && result){
				task.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
			}else{
				task.setTaskStatus(TaskStatus.FAILED.getValue());
			}
			task.setErrorMessage(getMsg());
			task.setUpdateTime(new Date());
			taskDBService.modifyTaskById(task);
		}
		// A null result counts as failure here, the same as false, which matches the FAILED branch
		// above.
		if(result == null || !result){
			failureTaskDBService.moveTask2FailureTaskWithCheck(job, "North");
		}
	}

	/**
	 * This getter and setter expose the taskDBService field under the property name
	 * dataServerTaskService.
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
