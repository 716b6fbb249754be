/*
 * Declares the core server's alarm operations: building alarms from general and custom monitor
 * parameters, hourly port traffic, trap logs and syslogs, raising probe-offline and script-result
 * alarms, and retaining alarms.
 */
package com.drarano.dview8.coreserver.service.alarm;

import com.drarano.dview8.common.model.event.SysLog;
import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.probe.ProbeRelational;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;

import java.util.List;

public interface CoreServerAlarmService {
	
	void generateGeneralMonitorAlarms(List<GeneralAlarmParam> generalAlarmParamList);
	
	void generateCustomMonitorAlarms(List<GeneralAlarmParam> customAlarmParamList);
	
	void generatePortAlarms(List<PortTrafficHour> portTrafficHourList);
	
	void generateTrapAlarms(List<TrapLog> trapAlarmParamList);
	
	void generateSyslogAlarms(List<SysLog> sysLogParamList);
	
	@Deprecated
	void generateProbeOfflineAlarms(ProbeRelational probeRelational);
	
	/**
	 * Receives the script result apart from its task; the observer passes task.getResult() here.
	 */
	void alarmScriptNorthJob(String result, Task task);
	
	void retainAlarms();
}
