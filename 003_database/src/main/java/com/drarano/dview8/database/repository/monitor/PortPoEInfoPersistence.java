/*
 * Declares PortPoEInfo storage on the shared repository. It adds a bulk add and a bulk update,
 * removal by device ids, and lookups by device, port and status. It also declares aggregate counts
 * returned as untyped maps and a paged query driven by a parameter map. Several lookups take
 * String varargs, so a caller may pass no field names at all.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of PortPoEInfo documents.
 */
public interface PortPoEInfoPersistence extends DViewPersistenceRepository<PortPoEInfo, String> {

    /**
     * Returns a List of PortPoEInfo, while the bulk update on the same interface returns void, so
     * only the add hands a result back to the caller.
     */
    List<PortPoEInfo> adds(List<PortPoEInfo> poEInfos);

    long deleteByDeviceIds(List<String> deviceIds);

    List<PortPoEInfo> queryPoeInfoByDeviceId(String deviceId);

    /**
     * Each counted row comes back as a Map from String to Object, so the implementation alone
     * fixes the keys and value types, and callers must cast what they read.
     */
    List<Map<String, Object>> countPoeByPdDevice(List<String> deviceIds, Integer degreeOfOrder);

    List<Map<String, Object>> countPoeByCurrentDevice(List<String> deviceIds, Integer degreeOfEntry);

    List<Map<String, Object>> countPoeByPowerDevice(List<String> deviceIds, Integer degreeOfEntry);

    List<Integer> queryPoePortsByDeviceId(String deviceId);

    List<Map<String, Object>> countPortPoeByPowerDevice(List<String> deviceIds, Integer degreeOfEntry);

    PageUtils<PortPoEInfo> pagePortPoEInfos(Map<String, Object> params);

    PortPoEInfo queryPoeInfoByDeviceIdAndPort(String deviceId, Integer portIndex);

    void updatePortPoeInfos(List<PortPoEInfo> portPoEInfos);

    void removeMigrationData();

    List<PortPoEInfo> selectPoeInfoByDeviceIds(List<String> deviceIds);

    List<PortPoEInfo> queryPoeInfoByDeviceIds(List<String> deviceIds, String... fields);

    List<PortPoEInfo> queryPoeInfoByDeviceIdAndStatus(String deviceId, String status, String... fields);

    List<PortPoEInfo> queryPoeInfoByDeviceIdAndPorts(List<String> deviceIds, List<Integer> portIndexs);
}
