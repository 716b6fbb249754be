/*
 * Runs on the south executor, giving each system log one shared creation and update time and
 * writing the batch through the injected SystemLogDBService. check always allows the job and
 * postHandle does nothing, so handle does all the work.
 */
package com.drarano.dview8.coreserver.service.log.job;

import com.drarano.dview8.common.model.log.SystemLog;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.log.SystemLogDBService;

import java.util.Date;
import java.util.List;

public class LogAddSouthJob extends CoreServerJob<List<SystemLog>, Boolean> {
	
	private SystemLogDBService systemLogDBService;

	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		// One Date is taken before the loop, so every log in the batch gets identical create and
		// update values, both as a Date and as epoch milliseconds.
		Date dateTime = new Date();
		List<SystemLog> jobContent = this.getJobContent();
		// Empty content skips the database call, but handle still returns TRUE.
		if(!Utils.isEmpty(jobContent)) {
			for(SystemLog systemLog:jobContent) {
				systemLog.setCreateTime(dateTime);
				systemLog.setCreateTimestamp(dateTime.getTime());
				systemLog.setUpdateTime(dateTime);
				systemLog.setUpdateTimestamp(dateTime.getTime());
			}
			this.systemLogDBService.createSystemLogs(jobContent);
		}
		return Boolean.TRUE;
	}

	@Override
	public void postHandle(Boolean t) {

	}

	public SystemLogDBService getSystemLogDBService() {
		return systemLogDBService;
	}

	public void setSystemLogDBService(SystemLogDBService systemLogDBService) {
		this.systemLogDBService = systemLogDBService;
	}

}
