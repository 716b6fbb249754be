/*
 * Declares three bulk monitor-setting updates, for general switches, general intervals and port
 * switches, each taking a MonitorSettingsInDto and returning a boolean.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.webapi.dto.input.monitor.MonitorSettingsInDto;

public interface BatchMonitorSettingService {

  boolean modifyGeneralSwitches(MonitorSettingsInDto monitorSettings) throws Exception;

  boolean modifyGeneralIntervals(MonitorSettingsInDto monitorSettings) throws Exception;

  boolean modifyPortSwitches(MonitorSettingsInDto monitorSettings) throws Exception;

}
