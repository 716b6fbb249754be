/*
 * Declares the batch configuration entry points: north and south job submission paired with a
 * Task, recurrent quick and advanced config from schedule info, and port PoE status handling from
 * a map of schedule info to label id.
 */
package com.drarano.dview8.coreserver.service.maintenance;

import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.task.Task;

import java.util.Map;

public interface CoreServerBatchConfigService {
	public void addBatchConfigNorthJob(BatchConfig config, Task task);
	/**
	 * The batch config observer calls this with a null config when the task carried no result.
	 */
	public void addBatchConfigSouthJob(SingleExecutionConfigResult config, Task task);
	public void recurrentAddQuickConfig(ScheduleTaskInfo scheduleTaskInfo);
	public void recurrentAddAdvanceConfig(ScheduleTaskInfo stInfo);
	public void handlePortPOEStatus(Map<ScheduleTaskInfo, String> mpStInfoLabelId);
}
