/*
 * Declares storage for per-device DeviceMonitorSetting records and for the general and port
 * monitor settings they carry. Whole settings can be added, modified, removed and queried by id or
 * device id. General settings are switched, edited, added or deleted by device and category id.
 * Port settings are switched, edited or initialised by device id and interface index.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;

import java.util.List;

/**
 * Storage operations for DeviceMonitorSetting records.
 */
public interface DeviceMonitorSettingDBService {

	DeviceMonitorSetting add(DeviceMonitorSetting setting);

	List<DeviceMonitorSetting> adds(List<DeviceMonitorSetting> settings);

	/**
	 * Returns a DeviceMonitorSetting rather than a count, while removeByIds returns an int.
	 */
	DeviceMonitorSetting removeById(String id);

	int removeByIds(List<String> ids);

	DeviceMonitorSetting queryById(String id);

	List<DeviceMonitorSetting> queryByIds(List<String> ids);

	/**
	 * Returns a single setting per device; the varargs field list may be left empty.
	 */
	DeviceMonitorSetting queryByDeviceId(String deviceId, String... selectedFields);

	/**
	 * Takes the id and the replacement setting separately and returns a DeviceMonitorSetting.
	 */
	DeviceMonitorSetting modifyById(String id, DeviceMonitorSetting setting);

	/**
	 * Uses a primitive boolean, so the enable flag cannot be null here.
	 */
	long turnOnOffGeneralMonitor(String deviceId, String categoryId, boolean isEnable);

	/**
	 * Takes whole settings in a list and returns a long.
	 */
	long modfiesById(List<DeviceMonitorSetting> settings);

	long removeByDeviceIds(List<String> deviceIds);

	/**
	 * Addresses one port by device id and interface index and takes a primitive boolean flag.
	 */
	long turnOnOffPortMonitor(String deviceId, int ifIndex, boolean isEnable);

	/**
	 * Takes both a single device id and a list of device ids together with a category id and the
	 * new GeneralMonitorSetting.
	 */
	long modifyGeneralMonitorSetting(String deviceId, List<String> deviceIds, String categoryId, GeneralMonitorSetting generalMonitorSetting);

	/**
	 * Applies one PortMonitorSetting to every interface index in the given list for the device,
	 * and returns nothing.
	 */
	void modifyPortMonitorSettings(String deviceId, List<Integer> ifIndexs, PortMonitorSetting portMonitorSetting);

	/**
	 * Takes a list of PortMonitorSetting values for one device.
	 */
	void initPortMonitorSettings(String deviceId, List<PortMonitorSetting> portMonitorSettings);

	/**
	 * Filters on both a device id list and an interface index list.
	 */
	List<DeviceMonitorSetting> queryByDeviceIdsOrIfIndexs(List<String> deviceIds, List<Integer> ifIndexs);

	DeviceMonitorSetting queryPortSettingByDevId(String deviceId);

	List<DeviceMonitorSetting> queryByDeviceIds(List<String> deviceIds, String... selectedFields);

	void removeMigrationData();

	long addGeneralMonitorSetting(String deviceId, GeneralMonitorSetting generalMonitorSetting);

	/**
	 * Adds the same GeneralMonitorSetting for every device id in the list and returns a long.
	 */
	long addGeneralMonitorSettings(List<String> deviceIds, GeneralMonitorSetting generalMonitorSetting);

	/**
	 * Takes device ids and one category id.
	 */
	long deleteGeneralMonitorSettings(List<String> deviceIds, String categoryId);

	void dropData();

	/**
	 * Takes boxed Boolean and Integer, so callers may pass null for either, unlike the primitive
	 * flags of the turnOnOff methods.
	 */
	List<String> getDeviceIds(String categoryId, Boolean isEnable, Integer status);

	List<DeviceMonitorSetting> queryAll();
}
