/*
 * Declares storage for DeviceGroup records keyed by String ids. Single groups can be created,
 * updated, removed, and fetched by id or by name; groups can also be created in bulk, devices can
 * be detached and a group's device ids listed, and there are filtered and projected queries.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.DeviceGroup;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of DeviceGroup documents.
 */
public interface DeviceGroupPersistence extends DViewPersistenceRepository<DeviceGroup, String> {

    /**
     * Filters by lists of user ids and device ids, takes its ordering from sortMap (a
     * String-to-String map), and limits output to the names in fields, which is a List here rather
     * than varargs as in queryDeviceGroupByIds.
     */
    List<DeviceGroup> queryDeviceGroups(List<String> userIds, List<String> deviceIds, Map<String, String> sortMap, List<String> fields);

    void createDeviceGroup(DeviceGroup deviceGroup);

    void updateDeviceGroup(DeviceGroup deviceGroup);

    void removeDeviceGroupById(String deviceGroupId);

    DeviceGroup selectDeviceGroupById(String deviceGroupId);

    /**
     * Takes a group id and the device ids to detach from it, and queryDeviceIdsById reads that
     * group's remaining ids back.
     */
    void removeDevice(String groupId, List<String> deviceIds);

    List<String> queryDeviceIdsById(String groupId);

    DeviceGroup findDeviceGroup(String name);

    void removeMigrationData();

    void createDeviceGroups(List<DeviceGroup> deviceGroupList);

    List<DeviceGroup> queryDeviceGroupByIds(List<String> ids, String... fields);
}
