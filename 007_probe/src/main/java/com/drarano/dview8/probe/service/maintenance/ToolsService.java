package com.drarano.dview8.probe.service.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.maintenance.MaintenanceTool;
import com.drarano.dview8.common.model.task.Task;

/**
 * Maintenance tools service
 */
public interface ToolsService {
	/**
	 * ping
	 */
	Result<Void> addPingTask(Task task, MaintenanceTool command);

	/**
	 * cli command
	 */
	Result<Void> addToolCliTask(Task task, MaintenanceTool command);
}
