/*
 * Declares storage for per-port PortPoEInfo records. It covers batch insertion, in-place updates
 * and lookups by device, port, ports or status, plus paging driven by a condition map. Four
 * aggregation methods return string-keyed map rows for device lists, with migration cleanup and a
 * whole-set drop alongside.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for PortPoEInfo records.
 */
public interface PortPoEInfoDBService {

    List<PortPoEInfo> adds(List<PortPoEInfo> portPoEInfoList);

    long deleteByDeviceIds(List<String> deviceIds);

    List<PortPoEInfo> queryPoeInfoByDeviceId(String deviceId);

    /**
     * Takes a list of records and returns nothing.
     */
    void updatePortPoeInfos(List<PortPoEInfo> portPoEInfos);

    /**
     * Takes a device list and a boxed Integer type and returns Map rows; the same shape holds for
     * the two methods after it.
     */
    List<Map<String, Object>> countPoeByPdDevice(List<String> chainId, Integer type);

    List<Map<String, Object>> countPoeByCurrentDevice(List<String> chainId, Integer type);

    List<Map<String, Object>> countPoeByPowerDevice(List<String> chainId, Integer type);

    /**
     * Returns port numbers as a list of Integer for one device.
     */
    List<Integer> queryPoePortsByDeviceId(String chainId);

    /**
     * Port-oriented aggregation that takes a boxed Integer port in place of the type argument of
     * the other aggregations.
     */
    List<Map<String, Object>> countPortPoeByPowerDevice(List<String> chainIds, Integer port);

    /**
     * Returns a single PortPoEInfo for one device id and port.
     */
    PortPoEInfo queryPoeInfoByDeviceIdAndPort(String deviceId, Integer port);

    /**
     * Takes a String-to-Object condition map and returns one PageUtils page of PortPoEInfo.
     */
    PageUtils<PortPoEInfo> pagePortPoEInfos(Map<String, Object> condition);

    void removeMigrationData();

    /**
     * A call with only the device id list resolves to this fixed-arity overload under Java rules.
     */
    List<PortPoEInfo> queryPoeInfoByDeviceIds(List<String> adds);

    /**
     * Chosen when one or more status strings, or an explicit array, follow the device ids; with
     * none given the fixed-arity overload above is used.
     */
    List<PortPoEInfo> queryPoeInfoByDeviceIds(List<String> deviceIds, String... status);

    /**
     * The fixed status parameter plus varargs otherStatus means every call names at least one
     * status.
     */
    List<PortPoEInfo> queryPoeInfoByDeviceIdAndStatus(String deviceId, String status, String... otherStatus);

    void dropData();

    /**
     * Filters on a device id list and a port list together.
     */
    List<PortPoEInfo> queryPoeInfoByDeviceIdAndPorts(List<String> deviceIds, List<Integer> ports);
}
