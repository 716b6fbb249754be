/*
 * A Spring service over DeviceGroupPersistence that adds defaults and guards before delegating.
 * New groups get a fresh id plus creation and update times, and updates get a new update time.
 * Group queries are always ordered by updateTime descending. Blank ids return null or an empty
 * list without querying. Removing devices from all groups first finds the groups holding any of
 * the given devices, then removes the devices from each.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.monitor.DeviceGroup;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.DeviceGroupPersistence;
import com.drarano.dview8.database.service.monitor.DeviceGroupDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceGroupDBServiceImpl implements DeviceGroupDBService {
    
    @Autowired
    private DeviceGroupPersistence deviceGroupPersistence;

	@Override
	public List<DeviceGroup> queryDeviceGroups(List<String> ids, List<String> deviceIds, Map<String, String> orderMap,
            List<String> selectedFields) {
        
        // updateTime DESC is always added. A caller's map is modified in place, and any updateTime
        // direction it held is replaced by DESC. Where the new key sits in the ordering depends on
        // the caller's map type, while a fresh LinkedMap keeps insertion order.
        if (Utils.isEmpty(orderMap)) {
        	orderMap = new LinkedMap<>();
        	orderMap.put("updateTime", "DESC");
        } else {
        	orderMap.put("updateTime", "DESC");
        }
        return deviceGroupPersistence.queryDeviceGroups(ids, deviceIds, orderMap, selectedFields);
	}

	@Override
	public void createDeviceGroup(DeviceGroup deviceGroup) {
		// Any id already set is overwritten with a new UUID; createTime and updateTime come from
		// two separate clock reads, so they can differ by a millisecond.
		deviceGroup.setCreateTime(new Date().getTime());
		deviceGroup.setId(Utils.getUUID());
		deviceGroup.setUpdateTime(new Date().getTime());
		this.deviceGroupPersistence.createDeviceGroup(deviceGroup);
	}

	@Override
	public void updateDeviceGroup(String id, String name, String description, List<String> deviceIds) {
        // Only the fields passed in plus updateTime are set; createTime is left unset on this
        // object.
        DeviceGroup deviceGroup = new DeviceGroup();
        deviceGroup.setUpdateTime(new Date().getTime());
        deviceGroup.setDeviceIds(deviceIds);
        deviceGroup.setId(id);
        deviceGroup.setName(name);
        deviceGroup.setDescription(description);
		this.deviceGroupPersistence.updateDeviceGroup(deviceGroup);
	}

	@Override
	public void removeDeviceGroupById(String groupId) {
		this.deviceGroupPersistence.removeDeviceGroupById(groupId);
	}

	@Override
	public DeviceGroup queryDeviceGroupById(String deviceGroupId) {
		return this.deviceGroupPersistence.selectDeviceGroupById(deviceGroupId);
	}

	@Override
	public void removeDevice(String groupId, List<String> deviceIds) {
		this.deviceGroupPersistence.removeDevice(groupId, deviceIds);
	}

	@Override
	public List<String> queryDeviceIdsById(String groupId) {
		// Blank group ids return null, not an empty list; findDeviceGroup below follows the same
		// rule.
		if (Utils.isEmpty(groupId)) {
			return null;
		}
		return this.deviceGroupPersistence.queryDeviceIdsById(groupId);
	}

	@Override
	public DeviceGroup findDeviceGroup(String in_deviceId) {
		if (Utils.isEmpty(in_deviceId)) {
			return null;
		}
		return this.deviceGroupPersistence.findDeviceGroup(in_deviceId);
	}

	@Override
	public void removeDevice(List<String> deviceIds) {
		// Only id and deviceIds are loaded because the loop needs nothing else. The persistence
		// call is made directly with a null order map, so the updateTime default from
		// queryDeviceGroups does not apply.
		List<String> selectedFields = new ArrayList<>();
		selectedFields.add("id");
		selectedFields.add("deviceIds");
		List<DeviceGroup> groups = this.deviceGroupPersistence.queryDeviceGroups(null, deviceIds, null,
				selectedFields);
		
		// The full deviceIds list is passed for each group, whichever of those devices it actually
		// holds.
		for (DeviceGroup group : groups) {
			this.deviceGroupPersistence.removeDevice(group.getId(), deviceIds);
		}
	}

	@Override
	public void createDeviceGroups(List<DeviceGroup> deviceGroups) {
		this.deviceGroupPersistence.createDeviceGroups(deviceGroups);
	}

	@Override
	public void removeMigrationData() {
		this.deviceGroupPersistence.removeMigrationData();
	}

	@Override
	public void dropData() {
		this.deviceGroupPersistence.dropData();
	}

	@Override
	public List<DeviceGroup> queryDeviceGroupByIds(List<String> ids, String... selectedFields) {
		// Null or empty ids give a new empty list without a query.
		if (Utils.isEmpty(ids)) {
			return Lists.newArrayList();
		}
		return this.deviceGroupPersistence.queryDeviceGroupByIds(ids, selectedFields);
	}

}
