/*
 * Declares device operations over lists of device ids or Device objects: removing topology
 * entries, switching devices from managed to unmanaged, seeding monitor and alarm settings from
 * templates, and enriching device records. Only signatures are given, so any order between the
 * init calls is left to implementations.
 */
package com.drarano.dview8.database.service.device;

import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.template.MonitorTemplate;

import java.util.List;

public interface DeviceCommonService {
	void removeTopologyNodeAndLink(List<String> deviceIds);

	/**
	 * Takes devices in two forms, ids and Device objects, plus one network id.
	 */
	void managed2Unmanaged(List<String> deviceIds, List<Device> devices, String networkId);

	void initDeviceMonitorSettings(List<Device> devices);

	void initDeviceAlarmSettings(List<Device> devices);

	void initGeneralMonitorSettings(DeviceMonitorSetting deviceMonitorSetting, List<MonitorTemplate> generalMonitorTemplates);

	/**
	 * Unlike the list-based init methods, this one fills a single setting object for one device
	 * id.
	 */
	void initMonitorAlarmSettings(DeviceAlarmSetting deviceAlarmSetting, List<MonitorTemplate> monitorTemplates, String devId);

	void enhanceDeviceInfo(List<Device> devices);
}
