/*
 * Declares the storage contract for Interface (port) records of devices: lookups by device, index,
 * MAC, name or description, batch insert, update and upsert, admin-status changes, paging and
 * counting, and per-port rx/tx traffic top-N over a time window. Many queries end in optional
 * String varargs such as isRetain or ifType, so one signature serves both the filtered and the
 * unfiltered call.
 */
package com.drarano.dview8.database.repository.device;

import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface InterfacePersistence {
    void deleteByDeviceIdAndIfindexs(String id, List<Integer> noNeedIfindex);
    /**
     * The Rx and Tx top-N queries share one parameter list, so a caller can switch direction by
     * changing only the method name.
     */
    List<PortTrafficHour> selectPortRxTopN(List<String> deviceId, Integer order, Boolean sort, Date headTime, Date tailTime);
    List<PortTrafficHour> selectPortTxTopN(List<String> deviceId, Integer order, Boolean sort, Date headTime, Date tailTime);

    List<Interface> queryAll(String... isRetain);

    List<Interface> selectByDevId(String deviceId);

    Interface selectById(String id);

    /**
     * Unlike the other write methods, batchInsert returns a List of Interface instead of void or a
     * count.
     */
    List<Interface> batchInsert(List<Interface> interfaces);

    int batchUpdateById(List<Interface> interfaces);

    Interface selectByMacAndName(String naPortName, String portMac);

    Interface selectByDevIdAndName(String macAddress, String naPortName);

    Interface selectByDevIdAndDesc(String macAddress, String ifDescr);

    Interface queryByDevIdAndIndex(String deviceId, String ifIndex);

    List<Interface> queryByDevIdAndIfIndexs(String deviceId, List<Integer> ifIndexs, String... ifType);

    Interface queryByDevIdAndPortIndex(String deviceId, String ifIndex);

    Interface queryByDevIdAndPortMac(String deviceId, String ifPhysAddress);

    List<Interface> selectByMacAndNetIdPage(String switchDevMac, String netId, Integer startLine, Integer offset);

    long deleteByDeviceIds(List<String> ids);

    void updateByDeviceIds(List<String> id);

    long modifyAdminStatus(String id, Integer ifIndex, String ifAdminStatus, String ifOperStatus);

    long countByDeviceId(String uniqueId);

    long upsertByDevIdAndIfIndex(List<Interface> interfaceInfos);

    List<String> selectDeviceIds(Integer interfaceCount);

    List<Interface> selectByDevIds(List<String> deviceIds, String... ifType);

    void removeMigrationData();

    List<Interface> pageInterfaces(Map<String, Object> paramMap);

    Long queryCount(Map<String, Object> paramMap);

    /**
     * This no-argument overload sits beside selectDeviceIds(Integer); a call with a null argument
     * resolves to the Integer version.
     */
    List<String> selectDeviceIds();

    void batchUpdateAdminStatus(String newStatus, List<Integer> alterIndex, String oldStatus);

    Long countAll();

    List<Interface> selectByPage(Integer startLine, Integer offset);

    List<Interface> queryBaseInfoByDevId(String deviceId);

    Interface queryBaseInfoByDevIdAndPortIndex(String deviceId, String portIndex, String... isRetain);

    List<Interface> queryIntfsByDevIds(List<String> subList, String... isRetain);
    List<Interface> queryByDeviceId(String deviceId, String... isRetain);

    List<Interface> queryIntfsByIds(List<String> intfsId, String... isRetain);

    long updateFiledsById(List<Interface> updateInfo, List<String> conditions);

    void dropData();

    /**
     * This overload of queryIntfsByDevIds takes a Map of lists instead of a single List, and the
     * compiler picks between the two by that first argument type.
     */
    List<Interface> queryIntfsByDevIds(Map<String, List<String>> condition, String... isRetain);

    long updateDeviceInfo(String objName,String objUuid);

    /**
     * devIds is a plain String array rather than varargs, so callers must build and pass an array
     * explicitly.
     */
    void modifys(List<Interface> interfaceInfos, String[] devIds);

    List<Interface> queryInterfaceByPage(Integer startLine, Integer offset, String... devId);
}
