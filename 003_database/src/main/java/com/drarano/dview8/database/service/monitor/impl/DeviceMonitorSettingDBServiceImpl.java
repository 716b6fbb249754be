/*
 * A Spring service over DeviceMonitorSettingPersistence covering whole device settings,
 * per-category general monitor settings and per-port monitor settings. Most methods check their
 * inputs first. When a required id, list or setting is blank, they return a neutral value (null,
 * the input itself, 0 or an empty list) without calling persistence. Otherwise they pass the
 * arguments through unchanged. The neutral value differs per method, so callers must check which
 * one a method returns.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.DeviceMonitorSettingPersistence;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceMonitorSettingDBServiceImpl implements DeviceMonitorSettingDBService {
    
    @Autowired
    private DeviceMonitorSettingPersistence deviceMonitorSettingPersistence;

	@Override
	public DeviceMonitorSetting add(DeviceMonitorSetting setting) {
		// A null setting is returned as null without inserting.
		if (setting == null) {
			return setting;
		}
		return this.deviceMonitorSettingPersistence.insert(setting);
	}

	@Override
	public List<DeviceMonitorSetting> adds(List<DeviceMonitorSetting> settings) {
		// A null or empty list is returned as given, so the caller gets back the same object.
		if (Utils.isEmpty(settings)) {
			return settings;
		}
		return this.deviceMonitorSettingPersistence.batchInsert(settings);
	}

	@Override
	public DeviceMonitorSetting removeById(String id) {
		if (Utils.isEmpty(id)) {
			return null;
		}
		return this.deviceMonitorSettingPersistence.deleteById(id); 
	}

	@Override
	public int removeByIds(List<String> ids) {
		// Zero means either nothing matched or the id list was empty.
		if (Utils.isEmpty(ids)) {
			return 0;
		}
		return this.deviceMonitorSettingPersistence.deleteAll(ids);
	}

	@Override
	public DeviceMonitorSetting queryById(String id) {
		if (Utils.isEmpty(id)) {
			return null;
		}
		return this.deviceMonitorSettingPersistence.selectById(id);
	}

	@Override
	public List<DeviceMonitorSetting> queryByIds(List<String> ids) {
		if (Utils.isEmpty(ids)) {
			// Empty ids give null here, while queryByDeviceIds below gives an empty list.
			return null;
		}
		return this.deviceMonitorSettingPersistence.selectAllByIds(ids);
	}


	@Override
	public DeviceMonitorSetting queryByDeviceId(String deviceId, String... selectedFields) {
		if (Utils.isEmpty(deviceId)) {
			return null;
		}
		return this.deviceMonitorSettingPersistence.selectByDeviceId(deviceId, selectedFields);
	}

	@Override
	public DeviceMonitorSetting modifyById(String id, DeviceMonitorSetting setting) {
		// With a blank id the given setting is returned unchanged and nothing is written, so the
		// return value alone does not show whether an update happened.
		if (Utils.isEmpty(id)) {
			return setting;
		}
		return this.deviceMonitorSettingPersistence.updateById(id, setting);
	}

	@Override
	public long turnOnOffGeneralMonitor(String deviceId, String categoryId, boolean isEnable) {
		// Both a device and a category are needed to pick the general monitor entry to switch.
		if (Utils.isEmpty(deviceId) || Utils.isEmpty(categoryId)) {
			return 0L;
		}
		return this.deviceMonitorSettingPersistence.turnOnOffGeneralMonitor(deviceId, categoryId, isEnable);
	}

	@Override
	public long modfiesById(List<DeviceMonitorSetting> settings) {
		if (Utils.isEmpty(settings)) {
			return 0L;
		}
		return this.deviceMonitorSettingPersistence.batchUpdateById(settings);
	}

	@Override
	public long removeByDeviceIds(List<String> deviceIds) {
		if (Utils.isEmpty(deviceIds)) {
			return 0L;
		}
		return this.deviceMonitorSettingPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public long turnOnOffPortMonitor(String deviceId, int ifIndex, boolean isEnable) {
		// Port indexes below 1 are rejected, e.g. ifIndex 0 returns 0 without any update.
		if (Utils.isEmpty(deviceId) || ifIndex < 1) {
			return 0L;
		}
		return this.deviceMonitorSettingPersistence.turnOnOffPortMonitor(deviceId, ifIndex, isEnable);
	}

	@Override
	public long modifyGeneralMonitorSetting(String deviceId, List<String> deviceIds, String categoryId, GeneralMonitorSetting generalMonitorSetting) {
		
		// Either a single deviceId or a deviceIds list is enough, and both go to persistence as
		// given; categoryId is always required.
		if ((Utils.isEmpty(deviceId) && Utils.isEmpty(deviceIds)) || Utils.isEmpty(categoryId)) {
			return 0;
		}
		
		return this.deviceMonitorSettingPersistence.updateGeneralMonitorSetting(deviceId, deviceIds, 
				categoryId, generalMonitorSetting);
	}

	@Override
	public void modifyPortMonitorSettings(String deviceId, List<Integer> ifIndexs,
			PortMonitorSetting portMonitorSetting) {
		// Nothing is written unless the setting carries an isOpen value; every rejected case
		// returns silently.
		if (Utils.isEmpty(deviceId) || Utils.isEmpty(ifIndexs) || null == portMonitorSetting || null == portMonitorSetting.getIsOpen()) {
			return;
		}
		this.deviceMonitorSettingPersistence.updatePortMonitorSettings(deviceId, ifIndexs, portMonitorSetting);
	}

	@Override
	public void initPortMonitorSettings(String deviceId, List<PortMonitorSetting> portMonitorSettings) {
		if (Utils.isEmpty(deviceId) || Utils.isEmpty(portMonitorSettings)) {
			return;
		}
		this.deviceMonitorSettingPersistence.initPortMonitorSettings(deviceId, portMonitorSettings);
	}

	@Override
	public List<DeviceMonitorSetting> queryByDeviceIdsOrIfIndexs(List<String> deviceIds,
			List<Integer> ifIndexs) {
		// Only one of the two lists has to be non-empty.
		if (Utils.isEmpty(deviceIds) && Utils.isEmpty(ifIndexs)) {
			return null;
		}
		return this.deviceMonitorSettingPersistence.queryByDeviceIdsOrIfIndexs(deviceIds, ifIndexs);
	}

	@Override
	public DeviceMonitorSetting queryPortSettingByDevId(String deviceId) {
		if (Utils.isEmpty(deviceId)) {
			return null;
		}
		return this.deviceMonitorSettingPersistence.queryPortSettingByDevId(deviceId);
	}

	@Override
	public List<DeviceMonitorSetting> queryByDeviceIds(List<String> deviceIds, String... selectedFields) {
		if (Utils.isEmpty(deviceIds)) {
			// Returns a new mutable empty list rather than null.
			return new ArrayList<>();
		}
		return this.deviceMonitorSettingPersistence.queryByDeviceIds(deviceIds, selectedFields);
	}

	@Override
	public void removeMigrationData() {
		this.deviceMonitorSettingPersistence.removeMigrationData();
	}

	@Override
	public long addGeneralMonitorSetting(String deviceId, GeneralMonitorSetting generalMonitorSetting) {
		// The category id is taken from the setting itself, so a setting without one is rejected
		// with 0.
		if (Utils.isEmpty(deviceId) || null == generalMonitorSetting || Utils.isEmpty(generalMonitorSetting.getCategoryId())) {
			return 0;
		}
		return this.deviceMonitorSettingPersistence.addGeneralMonitorSetting(deviceId, generalMonitorSetting);
	}

	@Override
	public long addGeneralMonitorSettings(List<String> deviceIds, GeneralMonitorSetting generalMonitorSetting) {
		// Same rule as the single-device variant, applied to a device list.
		if (Utils.isEmpty(deviceIds) || null == generalMonitorSetting || Utils.isEmpty(generalMonitorSetting.getCategoryId())) {
			return 0;
		}
		return this.deviceMonitorSettingPersistence.addGeneralMonitorSettings(deviceIds, generalMonitorSetting);
	}

	@Override
	public long deleteGeneralMonitorSettings(List<String> deviceIds, String categoryId) {
		if (Utils.isEmpty(deviceIds) || Utils.isEmpty(categoryId)) {
			return 0;
		}
		return this.deviceMonitorSettingPersistence.deleteGeneralMonitorSettings(deviceIds, categoryId);
	}

	@Override
	public void dropData() {
		this.deviceMonitorSettingPersistence.dropData();
	}

	@Override
	public List<String> getDeviceIds(String categoryId, Boolean isEnable, Integer status) {
		// Only categoryId is required; isEnable and status may be null and are passed through as
		// they are.
		if (Utils.isEmpty(categoryId)) {
			return null;
		}
		return this.deviceMonitorSettingPersistence.getDeviceIds(categoryId, isEnable, status);
	}

	@Override
	public List<DeviceMonitorSetting> queryAll() {
		// No guard: returns whatever persistence yields for all settings.
		return this.deviceMonitorSettingPersistence.queryAll();
	}

	
}
