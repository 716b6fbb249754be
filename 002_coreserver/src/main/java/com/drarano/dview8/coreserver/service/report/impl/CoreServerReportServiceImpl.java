/*
 * Turns a scheduled report-generation task into a background job. handleReportGeneratorTask wraps
 * the ScheduleTaskInfo in a ReportSouthJob, hands it every report builder, database service, cache
 * and mail helper injected here, then queues it on the report thread pool. The caller is not
 * blocked while the report is produced, and nothing here tracks the job once it is queued.
 */
package com.drarano.dview8.coreserver.service.report.impl;

import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.report.CoreServerReportService;
import com.drarano.dview8.coreserver.service.report.job.ReportSouthJob;
import com.drarano.dview8.coreserver.utils.EmailUtils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.report.DeviceHealthReport;
import com.drarano.dview8.database.service.report.DeviceTopNReport;
import com.drarano.dview8.database.service.report.InventoryReport;
import com.drarano.dview8.database.service.report.SyslogReport;
import com.drarano.dview8.database.service.report.TrapReport;
import com.drarano.dview8.database.service.report.WiredTopNReport;
import com.drarano.dview8.database.service.report.WiredTrafficReport;
import com.drarano.dview8.database.service.report.WirelessClientReport;
import com.drarano.dview8.database.service.report.WirelessTrafficReport;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.sflow.ReportDBService;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;
import com.drarano.dview8.database.service.sflow.ReportItemDBService;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class CoreServerReportServiceImpl<T> implements CoreServerReportService {
	@Autowired
	private ReportDBService reportDBService;
	@Autowired
	private ReportGeneratorDBService reportGeneratorDBService;
	@Autowired
	private CoreServerCacheService coreServerSettingCacheService;
	@Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private DeviceHealthReport deviceHealthReport;
	@Autowired
	private InventoryReport inventoryReport;
	@Autowired
	private WirelessClientReport wirelessClientReport;
	@Autowired
	private WirelessTrafficReport wirelessTrafficReport;
	@Autowired
	private WiredTrafficReport wiredTrafficReport;
	@Autowired
	private SyslogReport syslogReport;
	@Autowired
	private TrapReport trapReport;
	@Autowired
	private DeviceTopNReport deviceTopNReport;
	@Autowired
	private WiredTopNReport wiredTopNReport;
	@Autowired
	private ScheduleTaskDBService scheduleTaskDBService;
	@Autowired
	private OrganizationDBService organizationDBService;
	@Autowired
	private ReportItemDBService reportItemDBService;
	/**
	 * Resolved by bean name rather than by type, so this is the pool registered as "cs_report".
	 * Its pool and queue settings decide how many reports run at once.
	 */
	@Resource(name = "cs_report")
	private ThreadPoolTaskExecutor reportTaskExecutor;
	/**
	 * Has the same type as coreServerSettingCacheService, but the job receives each one through
	 * its own setter, so both fields must stay injected.
	 */
	@Autowired
	private CoreServerCacheService coreServerCacheService;
	@Autowired
	private EmailUtils emailUtils;

	@Override
	public void handleReportGeneratorTask(ScheduleTaskInfo scheduleTaskInfo) {
		// Each call builds a new job, so concurrent schedules never share job state.
		ReportSouthJob job = new ReportSouthJob();
		job.setJobContent(scheduleTaskInfo);
		// The task record is built from the schedule's business id, so a null scheduleTaskInfo
		// fails here with a NullPointerException before anything is queued.
		job.setJob(TaskUtils.buildTask("generator report", "0", scheduleTaskInfo.getBusinessId()));
		// The job is created with its no-argument constructor and gets its collaborators only
		// through these setters, so all wiring must finish before submit hands it to another
		// thread.
		job.setDeviceDBService(deviceDBService);
		job.setDeviceHealthReport(deviceHealthReport);
		job.setDeviceTopNReport(deviceTopNReport);
		job.setInventoryReport(inventoryReport);
		job.setReportDBService(reportDBService);
		job.setReportGeneratorDBService(reportGeneratorDBService);
		job.setCoreServerSettingCacheService(coreServerSettingCacheService);
		job.setScheduleTaskDBService(scheduleTaskDBService);
		job.setSyslogReport(syslogReport);
		job.setTrapReport(trapReport);
		job.setWiredTopNReport(wiredTopNReport);
		job.setWiredTrafficReport(wiredTrafficReport);
		job.setWirelessClientReport(wirelessClientReport);
		job.setWirelessTrafficReport(wirelessTrafficReport);
		job.setOrganizationDBService(organizationDBService);
		job.setReportItemDBService(reportItemDBService);
		job.setCoreServerCacheService(coreServerCacheService);
		job.setEmailUtils(emailUtils);
		// submit returns at once and the returned Future is discarded, so the caller gets no
		// result, and any exception thrown inside the job stays in that Future instead of reaching
		// this method.
		reportTaskExecutor.submit(job);
	}

}
