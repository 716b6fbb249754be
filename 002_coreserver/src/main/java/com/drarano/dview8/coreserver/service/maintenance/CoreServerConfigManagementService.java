/*
 * Declares config backup and restore operations: north jobs built from a BatchConfig, south jobs
 * fed with results parsed from returned tasks, recurrent backup and restore from schedule info,
 * and a south job for restore checks.
 */
package com.drarano.dview8.coreserver.service.maintenance;

import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.DviewFile;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.task.Task;

public interface CoreServerConfigManagementService {

	/**
	 * The config management observer passes null here when the task has no result.
	 */
	public void addConfigBackupSouthJob(DviewFile dviewFile, Task task);

	public void addConfigBackupNorthJob(BatchConfig batchConfig, Task task);
	
	public void addConfigRestoreNorthJob(BatchConfig batchConfig, Task task);
	
	/**
	 * The observer likewise passes null when the restore task has no result.
	 */
	public void addConfigRestoreSouthJob(DeviceConfigResult result, Task task);
	
	public void recurrentBackup(ScheduleTaskInfo stInfo);
	
	public void recurrentRestore(ScheduleTaskInfo scheduleTaskInfo);

	public void addCheckRestoreSouthJob(SingleExecutionConfigResult singleExeConfigResult, Task task);
}
