/*
 * Stores the one hourly server status record carried as the job content; check always passes, and
 * postHandle takes no follow-up action whatever the result.
 */
package com.drarano.dview8.coreserver.service.server.job;

import com.drarano.dview8.common.model.monitor.ServerStatusHour;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.coreserver.ServerStatusHourDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

public class ServerStatusToSouthJob extends CoreServerJob<ServerStatusHour, Boolean> {

	private ServerStatusHourDBService serverStatusOneHourDBService;
	private TaskDBService taskDBService;
	private FailureTaskDBService failureTaskDBService;

	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		ServerStatusHour serverStatusOneHour = this.getJobContent();
		// The record is handed to the store as is, and handle returns true once this call returns.
		serverStatusOneHourDBService.addServerStatusOneHour(serverStatusOneHour);
		return true;
	}

	/**
	 * No task status is written after this job.
	 */
	@Override
	public void postHandle(Boolean result) {
	}

	public ServerStatusHourDBService getServerStatusOneHourDBService() {
		return serverStatusOneHourDBService;
	}

	public void setServerStatusOneHourDBService(ServerStatusHourDBService serverStatusOneHourDBService) {
		this.serverStatusOneHourDBService = serverStatusOneHourDBService;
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
}
