/*
 * Declares one operation that handles a scheduled report-generator task described by a
 * ScheduleTaskInfo and returns nothing.
 */
package com.drarano.dview8.coreserver.service.report;

import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;

public interface CoreServerReportService {
	
	public void handleReportGeneratorTask(ScheduleTaskInfo scheduleTaskInfo);
	
}
