/*
 * Declares operations on DeviceAlarmSetting objects and on the monitor, port, trap and syslog
 * setting entries reached through a device id. Monitor entries are keyed by category, port entries
 * by int port index, trap entries by alarm id and syslog entries by code id. Whole settings are
 * added, modified, removed and queried by id or device id. Entries get targeted add, modify,
 * delete and on/off calls for one device, and many calls also have a form for a list of devices.
 * Most targeted calls return a primitive long, while whole-setting calls return the setting or a
 * list.
 */
package com.drarano.dview8.database.service.alarm;

import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;

import java.util.List;

public interface DeviceAlarmSettingDBService{
	DeviceAlarmSetting add(DeviceAlarmSetting deviceAlarmSetting);
	List<DeviceAlarmSetting> adds(List<DeviceAlarmSetting> deviceAlarmSettings);
	DeviceAlarmSetting removeById(String id);
	/**
	 * Returns int, whereas removeByDeviceIds and the targeted entry calls return long.
	 */
	int removeByIds(List<String> ids);
	DeviceAlarmSetting queryById(String id);

	List<DeviceAlarmSetting> queryByIds(List<String> ids);

	DeviceAlarmSetting queryByDeviceId(String deviceId, String... one);

	MonitorAlarmSetting queryByDeviceIdAndCategoryId(String deviceId, String categoryId);

	DeviceAlarmSetting modifyById(String id, DeviceAlarmSetting deviceAlarmSetting);

	/**
	 * Takes both a list of categories and a single categoryId, alongside the replacement
	 * MonitorAlarmSetting.
	 */
	long modifyMonitorAlarmSetting(String deviceId, List<String> categories, String categoryId, MonitorAlarmSetting newSetting);

	long modifyTrapAlarmSetting(String deviceId, String alarmId, TrapAlarmSetting newSetting);

	long modifySyslogAlarmSetting(String deviceId, String codeId, SyslogAlarmSetting newSetting);


	/**
	 * Takes whole DeviceAlarmSetting objects, unlike modifyById, which pairs one id with one
	 * setting.
	 */
	long modfiesById(List<DeviceAlarmSetting> deviceAlarmSettings);

    long removeByDeviceIds(List<String> deviceIds);

	long modifyPortAlarmSetting(String deviceId, int portIndex, PortAlarmSetting newSetting);

	long addTrapAlarmSetting(String deviceId, TrapAlarmSetting trapAlarmSetting);

	long addSyslogAlarmSetting(String deviceId, SyslogAlarmSetting syslogAlarmSetting);

	long deleteTrapAlarmSetting(String deviceId, String alarmId);

	long deleteSyslogAlarmSetting(String deviceId, String codeId);

	/**
	 * The boolean key parameter is shared by all four turnOnOff methods, monitorAlarmsSwitch and
	 * getPortAlarmSetting; ports are named by a primitive int index rather than a string.
	 */
	long turnOnOffMonitorAlarm(String deviceId, String category, boolean key);

	long turnOnOffTrapAlarm(String deviceId, String alarmId, boolean key);

	long turnOnOffSyslogAlarm(String deviceId, String codeId, boolean key);

	long turnOnOffPortAlarm(String deviceId, int portIndex, boolean key);

	/**
	 * Takes a whole list of PortAlarmSetting for one device, while addPortAlarmSetting takes a
	 * single entry.
	 */
	long initPortAlarmSettings(String deviceId, List<PortAlarmSetting> portAlarmSettings);

	long addPortAlarmSetting(String deviceId, PortAlarmSetting portAlarmSetting);

   	/**
   	 * Returns a primitive boolean for a range schedule id; queryAllByRangeScheduleId and
   	 * countAllByRangeScheduleId give the list and long-count forms.
   	 */
   	boolean queryByRangeScheduleId(String rangeScheduleId);


	List<DeviceAlarmSetting> queryByDeviceIds(List<String> devIds, String... one);

	/**
	 * Pairs a list of device id strings with a list of Integer interface indexes.
	 */
	List<DeviceAlarmSetting> queryByDevIdsOrIfIndexs(List<String> devIds, List<Integer> ifindexs);

	void removeMigrationData();

	/**
	 * List form of addMonitorAlarmSetting; the syslog, trap and monitor list variants each pair a
	 * list of deviceIds with one setting or key.
	 */
	long addMonitorAlarmSettings(List<String> deviceIds, MonitorAlarmSetting monitorAlarmSetting);

	long addMonitorAlarmSetting(String deviceId, MonitorAlarmSetting monitorAlarmSetting);

	long deleteMonitorAlarmSettings(List<String> deviceIds, String moid);

	void dropData();

	List<DeviceAlarmSetting> queryAllByRangeScheduleId(String id);

	long countAllByRangeScheduleId(String id);

	long addSyslogAlarmSettings(List<String> deviceIds, SyslogAlarmSetting syslog);

	long addTrapAlarmSettings(List<String> deviceIds, TrapAlarmSetting trap);

	long deleteSyslogAlarmSettings(List<String> deviceIds, String codeId);

	long deleteTrapAlarmSettings(List<String> deviceIds, String snmpTrapId);

	long monitorAlarmsSwitch(List<String> deviceIds, String category, boolean key);

	/**
	 * The ref calls take a rules string beside the device id list, and the update form also takes
	 * a moId.
	 */
	long updateMonitorAlarmsRef(List<String> deviceIds, String rules, String moId);

	long deleteMonitorAlarmsRef(List<String> deviceIds, String rules);

	List<PortAlarmSetting> getPortAlarmSetting(String deviceId, List<Integer> indexs, boolean key);

	List<DeviceAlarmSetting> queryAll();
}
