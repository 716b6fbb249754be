/*
 * Carries a batch of custom monitor alarm parameters to MonitorAlarmCommonUtils. It calls
 * handleGeneralAlarmParam with the flag false, then records how many parameters were handled in
 * the task's run status. The creator must inject the helper through setAlarmHepler before the job
 * runs; the other services are only stored and exposed through getters. check returns true and
 * postHandle does nothing, so nothing is done with the result afterwards.
 */
package com.drarano.dview8.coreserver.service.alarm.job;

import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerActionService;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;

import java.util.List;

public class CustomMonitorAlaramJob extends CoreServerJob<List<GeneralAlarmParam>, Boolean> {
	
	private CoreServerCacheService coreServerCacheService;

	private AlarmDBService alarmDBService;

	private AlarmHistoryDBService alarmHistoryDBService;

	private DeviceDBService deviceDBService;

	private CoreServerActionService coreServerActionService;

	private NotificationGenerateUtils notificationGeneralUtils;

	/**
	 * This field is set and read through the setAlarmHepler and getAlarmHepler pair.
	 */
	private MonitorAlarmCommonUtils monitorAlarmCommonUtils;

	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		List<GeneralAlarmParam> params = getJobContent();
		// A null batch ends the job as success without calling the helper or setting the run
		// status. An empty list still goes through and records 0.
		if (params == null) {
			return true;
		}
		monitorAlarmCommonUtils.handleGeneralAlarmParam(params, false);
		// With three params, the status reads "3 CustomizeMonitorAlarm"; it is written only after
		// the helper returns.
		getJob().setRunStatus(String.valueOf(params.size()) + " CustomizeMonitorAlarm");
		return true;

	}

	@Override
	public void postHandle(Boolean result) {
	}

	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

	public AlarmDBService getAlarmDBService() {
		return alarmDBService;
	}

	public void setAlarmDBService(AlarmDBService alarmDBService) {
		this.alarmDBService = alarmDBService;
	}

	public AlarmHistoryDBService getAlarmHistoryDBService() {
		return alarmHistoryDBService;
	}

	public void setAlarmHistoryDBService(AlarmHistoryDBService alarmHistoryDBService) {
		this.alarmHistoryDBService = alarmHistoryDBService;
	}

	

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public CoreServerActionService getCoreServerActionService() {
		return coreServerActionService;
	}

	public void setCoreServerActionService(CoreServerActionService coreServerActionService) {
		this.coreServerActionService = coreServerActionService;
	}

	public NotificationGenerateUtils getNotificationGeneralUtils() {
		return notificationGeneralUtils;
	}

	public void setNotificationGeneralUtils(NotificationGenerateUtils notificationGeneralUtils) {
		this.notificationGeneralUtils = notificationGeneralUtils;
	}

	public MonitorAlarmCommonUtils getAlarmHepler() {
		return monitorAlarmCommonUtils;
	}

	public void setAlarmHepler(MonitorAlarmCommonUtils monitorAlarmCommonUtils) {
		this.monitorAlarmCommonUtils = monitorAlarmCommonUtils;
	}

}
