/*
 * Turns incoming batches of monitor results, port traffic, traps, syslogs and probe state into
 * alarm jobs that run on thread pools. Each generate method first checks the global alarm switch,
 * then builds a Task with a fresh random id and a type tag. It creates the matching job, hands it
 * the batch and the database and helper services it needs through setters, and submits it to a
 * pool, returning without waiting for the job. Trap and syslog jobs go to their own pool, while
 * the other jobs share cs_alarm. Alarm-script results skip the switch and reuse the caller's Task,
 * and retainAlarms passes fixed retention limits to the two alarm stores.
 */
package com.drarano.dview8.coreserver.service.alarm.impl;

import com.drarano.dview8.common.model.event.SysLog;
import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.probe.ProbeRelational;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.utils.BusinessSwitch;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.alarm.job.AlarmScriptSouthJob;
import com.drarano.dview8.coreserver.service.alarm.job.CustomMonitorAlaramJob;
import com.drarano.dview8.coreserver.service.alarm.job.MonitorAlaramJob;
import com.drarano.dview8.coreserver.service.alarm.job.MonitorAlarmCommonUtils;
import com.drarano.dview8.coreserver.service.alarm.job.NotificationGenerateUtils;
import com.drarano.dview8.coreserver.service.alarm.job.PortAlarmJob;
import com.drarano.dview8.coreserver.service.alarm.job.ProbeOfflineAlarmJob;
import com.drarano.dview8.coreserver.service.alarm.job.SyslogAlarmJob;
import com.drarano.dview8.coreserver.service.alarm.job.TrapAlarmJob;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerActionService;
import com.drarano.dview8.coreserver.service.notification.CoreServerNotificationService;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.event.SysLogDBService;
import com.drarano.dview8.database.service.event.TrapLogDBService;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.database.service.mibbrowser.TrapOIDDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsHourDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserNotificationDBService;

import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Spring singleton, so every job built here receives the same injected service instances, and
 * those services are shared by jobs running at the same time.
 */
@Service
public class CoreServerAlarmServiceImpl implements CoreServerAlarmService {

	@Autowired
	private CoreServerCacheService cacheService;

	/**
	 * Pool for monitor, custom monitor, port, probe-offline and alarm-script jobs.
	 */
	@Resource(name = "cs_alarm")
	private ThreadPoolTaskExecutor alarmExecutor;

	/**
	 * Separate pool for trap and syslog jobs, so these queue apart from the jobs on cs_alarm.
	 */
	@Resource(name = "cs_trap_syslog")
	private ThreadPoolTaskExecutor trapSyslogExecutor;

	@Autowired
	private AlarmDBService alarmDBService;

	@Autowired
	private AlarmHistoryDBService alarmHistoryDBService;

	@Autowired
	private CoreServerNotificationService coreServerNotificationService;

	/**
	 * Injected by type like cacheService; jobs receive it through their setting-cache setter, and
	 * the port, trap and syslog jobs get both references.
	 */
	@Autowired
	private CoreServerCacheService settingCacheService;

	@Autowired
	private DeviceDBService deviceDBService;

	@Autowired
	private NotificationRuleDBService notificationDBService;

	@Autowired
	private UserDBService userDBService;

	@Autowired
	private NetworkDBService networkDBService;

	@Autowired
	private CoreServerActionService coreServerActionService;

	@Autowired
	private UserNotificationDBService userNotificationDBService;

	@Autowired
	private OnlineStatisticsHourDBService onlineStatisticsHourDBService;

	@Autowired
	private ProbeDBService probeDBService;

	@Autowired
	private NotificationGenerateUtils notificationGeneralUtils;

	@Autowired
	private SysLogDBService syslogDBService;

	@Autowired
	private TrapLogDBService trapLogDBService;

	@Autowired
	private InterfaceDBService interfaceDBService;

	@Autowired
	private TaskDBService taskDBService;

	@Autowired
	private FailureTaskDBService failureTaskDBService;

	@Autowired
	private SystemLogDBService systemLogDBService;

	@Autowired
	private TrapOIDDBService trapOIDDBService;

	@Autowired
	private MonitorAlarmCommonUtils monitorAlarmCommonUtils;

	/**
	 * Queues the batch for MonitorAlaramJob, which forwards it to MonitorAlarmCommonUtils with the
	 * flag true; the custom variant below differs only in its job class, and therefore in that
	 * flag.
	 */
	@Override
	public void generateGeneralMonitorAlarms(List<GeneralAlarmParam> params) {
		// When the alarm switch is off, the batch is dropped here: no Task is created and nothing
		// is queued. The switch is read on every call, so a change applies from the next batch.
		if (!BusinessSwitch.getInstance().isOpenAlarm()) {
			return;
		}
		MonitorAlaramJob job = new MonitorAlaramJob();
		Task task = new Task();
		// A new random UUID per call gives each batch its own task id, even when two batches carry
		// the same type tag.
		task.setTaskId(UUID.randomUUID().toString());
		task.setTaskType("monitor-alarm");
		job.setJob(task);
		job.setJobContent(params);
		job.setAlarmDBService(alarmDBService);
		job.setAlarmHistoryDBService(alarmHistoryDBService);

		job.setCoreServerActionService(coreServerActionService);
		job.setDeviceDBService(deviceDBService);
		job.setNotificationGeneralUtils(notificationGeneralUtils);

		job.setCoreServerCacheService(cacheService);

		// The job's handle uses only this helper, so leaving this setter out would break handling.
		job.setAlarmHepler(monitorAlarmCommonUtils);

		// Returns once the pool accepts the job; alarm processing happens later on a pool thread.
		alarmExecutor.submit(job);
	}

	@Override
	public void generateCustomMonitorAlarms(List<GeneralAlarmParam> params) {
		if (!BusinessSwitch.getInstance().isOpenAlarm()) {
			return;
		}
		CustomMonitorAlaramJob job = new CustomMonitorAlaramJob();
		Task task = new Task();
		task.setTaskId(UUID.randomUUID().toString());
		// Uses the same type tag as the general monitor batch; the job class, not the tag, selects
		// the false flag.
		task.setTaskType("monitor-alarm");
		job.setJob(task);
		job.setJobContent(params);
		job.setAlarmDBService(alarmDBService);
		job.setAlarmHistoryDBService(alarmHistoryDBService);

		job.setCoreServerActionService(coreServerActionService);
		job.setDeviceDBService(deviceDBService);
		job.setNotificationGeneralUtils(notificationGeneralUtils);

		job.setCoreServerCacheService(cacheService);
		job.setAlarmHepler(monitorAlarmCommonUtils);
		alarmExecutor.submit(job);
	}

	/**
	 * Port jobs get a wider set of services than monitor jobs, including notification rules,
	 * users, user notifications and both cache references, but no MonitorAlarmCommonUtils.
	 */
	@Override
	public void generatePortAlarms(List<PortTrafficHour> portTrafficHours) {
		if (!BusinessSwitch.getInstance().isOpenAlarm()) {
			return;
		}
		PortAlarmJob job = new PortAlarmJob();
		Task task = new Task();
		task.setTaskId(UUID.randomUUID().toString());
		task.setTaskType("port-alarm");
		job.setJob(task);
		job.setJobContent(portTrafficHours);
		job.setAlarmDBService(alarmDBService);
		job.setAlarmHistoryDBService(alarmHistoryDBService);

		job.setCoreServerActionService(coreServerActionService);
		job.setCoreServerNotificationService(coreServerNotificationService);
		job.setDeviceDBService(deviceDBService);
		job.setNetworkDBService(networkDBService);
		job.setNotificationDBService(notificationDBService);
		job.setCoreServerSettingCacheService(settingCacheService);
		job.setUserDBService(userDBService);
		job.setUserNotificationDBService(userNotificationDBService);

		job.setNotificationGeneralUtils(notificationGeneralUtils);

		job.setInterfaceDBService(interfaceDBService);

		job.setCoreServerCacheService(cacheService);

		alarmExecutor.submit(job);

	}

	/**
	 * Trap batches run on trapSyslogExecutor and get the trap OID and trap log services; no alarm
	 * history service is set on this job.
	 */
	@Override
	public void generateTrapAlarms(List<TrapLog> trapLogs) {
		if (!BusinessSwitch.getInstance().isOpenAlarm()) {
			return;
		}
		TrapAlarmJob job = new TrapAlarmJob();
		Task task = new Task();
		task.setTaskId(UUID.randomUUID().toString());
		task.setTaskType("trap-alarm");
		job.setJob(task);
		job.setJobContent(trapLogs);

		job.setAlarmDBService(alarmDBService);

		job.setCoreServerActionService(coreServerActionService);
		job.setCoreServerNotificationService(coreServerNotificationService);
		job.setTrapOIDDBService(trapOIDDBService);
		job.setNetworkDBService(networkDBService);
		job.setNotificationDBService(notificationDBService);
		job.setCoreServerSettingCacheService(settingCacheService);
		job.setUserDBService(userDBService);
		job.setUserNotificationDBService(userNotificationDBService);

		job.setTrapLogDBService(trapLogDBService);

		job.setNotificationGeneralUtils(notificationGeneralUtils);

		job.setCoreServerCacheService(cacheService);
		trapSyslogExecutor.submit(job);

	}

	/**
	 * Works like the trap path, but passes the syslog store in place of the trap services; it also
	 * runs on trapSyslogExecutor.
	 */
	@Override
	public void generateSyslogAlarms(List<SysLog> sysLogs) {
		if (!BusinessSwitch.getInstance().isOpenAlarm()) {
			return;
		}
		SyslogAlarmJob job = new SyslogAlarmJob();
		Task task = new Task();
		task.setTaskId(UUID.randomUUID().toString());
		task.setTaskType("sysLog-alarm");
		job.setJob(task);
		job.setJobContent(sysLogs);

		job.setAlarmDBService(alarmDBService);

		job.setCoreServerActionService(coreServerActionService);
		job.setCoreServerNotificationService(coreServerNotificationService);
		job.setNetworkDBService(networkDBService);
		job.setNotificationDBService(notificationDBService);
		job.setCoreServerSettingCacheService(settingCacheService);
		job.setUserDBService(userDBService);
		job.setSyslogDBService(syslogDBService);
		job.setUserNotificationDBService(userNotificationDBService);

		job.setNotificationGeneralUtils(notificationGeneralUtils);

		job.setCoreServerCacheService(cacheService);
		trapSyslogExecutor.submit(job);

	}

	/**
	 * Though marked deprecated, it still honours the switch and queues a job; its content is a
	 * single ProbeRelational rather than a list.
	 */
	@Override
	@Deprecated
	public void generateProbeOfflineAlarms(ProbeRelational probeRelational) {
		if (!BusinessSwitch.getInstance().isOpenAlarm()) {
			return;
		}
		ProbeOfflineAlarmJob job = new ProbeOfflineAlarmJob();
		Task task = new Task();
		task.setTaskId(UUID.randomUUID().toString());
		task.setTaskType("probe-offline-alarm");
		job.setJob(task);
		job.setJobContent(probeRelational);

		job.setDeviceDBService(deviceDBService);
		job.setNetworkDBService(networkDBService);
		job.setOnlineStatisticsHourDBService(onlineStatisticsHourDBService);
		job.setProbeDBService(probeDBService);
		job.setInterfaceDBService(interfaceDBService);
		// Passes this service itself, so the job can call back into the alarm methods above, and
		// any such call goes through the same switch check.
		job.setCoreServerAlarmService(this);
		alarmExecutor.submit(job);
	}

	/**
	 * Unlike the generate methods, this does no switch check and creates no Task. The caller's
	 * Task is kept, so AlarmScriptSouthJob.postHandle can look the task up by its id and update
	 * its stored status.
	 */
	@Override
	public void alarmScriptNorthJob(String content, Task task) {
		AlarmScriptSouthJob job = new AlarmScriptSouthJob();
		job.setJob(task);
		job.setJobContent(content);
		job.setTaskDBService(taskDBService);
		job.setFailureTaskDBService(failureTaskDBService);
		job.setSystemLogDBService(systemLogDBService);
		alarmExecutor.submit(job);
	}

	@Override
	public void retainAlarms() {
		// The limits are fixed: 100000 for current alarms and 200000 for history, each applied by
		// its own DB service.
		alarmDBService.retainAlarms(100000);
		alarmHistoryDBService.retainHistoryAlarms(200000);
	}

}
