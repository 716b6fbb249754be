/*
 * Declares firmware upgrade and reboot operations: north and south jobs paired with a Task,
 * recurrent upgrade and device-status handling from schedule info, and a reboot handler overloaded
 * for either a ConfigTask or a ScheduleTaskInfo.
 */
package com.drarano.dview8.coreserver.service.maintenance;

import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.FirmwareUpgradeConfig;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.task.Task;

public interface CoreServerFirmwareUpgradeService {
	public void addFirmwareUpgradeNorthJob(FirmwareUpgradeConfig config, Task task);
	/**
	 * The firmware observer calls this only with a non-null result parsed from an upgrade task.
	 */
	public void addFirmwareUpgradeSouthJob(SingleExecutionConfigResult config, Task task);
	public void recurrentAddFirmwareUpgrade(ScheduleTaskInfo scheduleTaskInfo);
	public void handleFirmwareRebootTask(ConfigTask configTask);
	public void handleFirmwareRebootTask(ScheduleTaskInfo stInfo);
	public void addFirmwareRebootNorthJob(BatchConfig config, Task task);
	/**
	 * The firmware observer calls this only with a non-null result parsed from a reboot task.
	 */
	public void addFirmwareRebootSouthJob(SingleExecutionConfigResult config, Task task);
	public void handleFirmwareUpdateDeviceStatusTask(ScheduleTaskInfo scheduleTaskInfo);
}
