/*
 * Declares the storage contract for DeviceMonitorSetting records addressed by device id. It offers
 * single and batch insert, read, update and delete. It also offers targeted operations on
 * GeneralMonitorSetting and PortMonitorSetting parts: switching monitors on or off, and adding,
 * replacing or removing their settings.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;

import java.util.List;
import java.util.Map;

public interface DeviceMonitorSettingPersistence {
	DeviceMonitorSetting insert(DeviceMonitorSetting monitorSetting);

	List<DeviceMonitorSetting> batchInsert(List<DeviceMonitorSetting> monitorSettings);

	DeviceMonitorSetting deleteById(String deviceId);

	int deleteAll(List<String> devIds);

	DeviceMonitorSetting selectById(String deviceId);

	List<DeviceMonitorSetting> selectAllByIds(List<String> devIds);

	DeviceMonitorSetting selectByDeviceId(String docId, String... fields);

	/**
	 * Two updateById overloads exist: one takes a map of field values, the other a whole
	 * DeviceMonitorSetting.
	 */
	DeviceMonitorSetting updateById(String deviceUuid,
			Map<String, Object> conditions);
	DeviceMonitorSetting updateById(String deviceUuid,
			DeviceMonitorSetting monitorSetting);
	int batchUpdateById(List<DeviceMonitorSetting> monitorSettings);

	/**
	 * General monitors are switched by a settingType string, while port monitors below are
	 * switched by an int openType.
	 */
	long turnOnOffGeneralMonitor(String devId,String settingType,boolean open);

	long updateGeneralMonitorSetting(String devId, List<String> monitorTypeList, String settingType, GeneralMonitorSetting setting);

	long deleteByDeviceIds(List<String> devicesId);

	long turnOnOffPortMonitor(String devId,int openType,boolean open);

	long initPortMonitorSettings(String devId,List<PortMonitorSetting> monitorSettings);
	long addPortMonitorSetting(String devId,PortMonitorSetting monitorSetting);


	boolean queryByRangeScheduleId(String rangeScheduleId);

    /**
     * Takes one PortMonitorSetting with a list of Integer indexes for a single device.
     */
    long updatePortMonitorSettings(String devId,List<Integer> perIfIndexs,PortMonitorSetting port);

	List<DeviceMonitorSetting> queryByDeviceIdsOrIfIndexs(List<String> devIds,List<Integer> ids);

	DeviceMonitorSetting queryPortSettingByDevId(String devId);

	List<DeviceMonitorSetting> queryByDeviceIds(List<String> devIds,String... field);

	void removeMigrationData();
	void dropData();
	long addGeneralMonitorSetting(String deviceId,GeneralMonitorSetting setting);

	long addGeneralMonitorSettings(List<String> devIds, GeneralMonitorSetting generalMonitorSetting);

	long deleteGeneralMonitorSettings(List<String> devIds,String optType);

	/**
	 * The boxed Boolean and Integer parameters admit null values.
	 */
	List<String> getDeviceIds(String setTpe, Boolean openSign, Integer dayHourConfigHours);
	List<DeviceMonitorSetting> queryAll();
}
