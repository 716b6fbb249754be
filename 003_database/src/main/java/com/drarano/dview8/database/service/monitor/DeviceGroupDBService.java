/*
 * Declares creation, update, lookup and removal of DeviceGroup records and of their device
 * memberships. Groups are created singly or in batches and queried by ids, device ids, ordering
 * and selected fields. Devices can be removed from one group or from any group by device id alone.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.DeviceGroup;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for DeviceGroup records.
 */
public interface DeviceGroupDBService {

	/**
	 * Takes four filters at once: group ids, device ids, a field-to-order map and a list of fields
	 * to select.
	 */
	List<DeviceGroup> queryDeviceGroups(List<String> ids, List<String> deviceIds, Map<String, String> orderMap, List<String> selectedFields);

	void createDeviceGroup(DeviceGroup deviceGroup);

	/**
	 * Takes the new name, description and device id list as separate arguments instead of a
	 * DeviceGroup.
	 */
	void updateDeviceGroup(String id, String name, String description, List<String> deviceIds);

	void removeDeviceGroupById(String groupId);

	DeviceGroup queryDeviceGroupById(String deviceGroupId);

	void removeDevice(String groupId, List<String> deviceIds);

	List<String> queryDeviceIdsById(String groupId);

	/**
	 * Returns a single DeviceGroup for one device id.
	 */
	DeviceGroup findDeviceGroup(String in_deviceId);

	/**
	 * Overload of removeDevice without a group id; a two-argument call picks the group-scoped
	 * version instead.
	 */
	void removeDevice(List<String> deviceIds);

	void createDeviceGroups(List<DeviceGroup> deviceGroups);

	void removeMigrationData();

	void dropData();

	/**
	 * The selected fields are varargs, so omitting them passes an empty array.
	 */
	List<DeviceGroup> queryDeviceGroupByIds(List<String> ids, String... selectedFields);
}
