/*
 * Contract of five no-argument jobs that return nothing and are run when invoked.
 */
package com.drarano.dview8.coreserver.service.schedule;

public interface CoreServerScheduleTaskService {
	
	void scanScheduleTasks();
	
	void scanUpgradePingTasks();

	void checkPortPoeStatus();

	void handleOverTimeConfigResult();

	void handleOverTimeReportResult();

}
