/*
 * Declares the storage operations for Interface records, looked up by device id, interface id,
 * ifIndex, port index, name, description or MAC. It covers batch inserts, updates and upserts,
 * deletes, admin/oper status changes, and paged reads. Many reads take a trailing varargs list of
 * field names that is handed to the persistence layer along with the keys.
 */
package com.drarano.dview8.database.service.device;

import com.drarano.dview8.common.model.device.Interface;

import java.util.List;
import java.util.Map;

public interface InterfaceDBService {
    /**
     * ifIndexes are Integers here, while the query methods below take port and ifIndex values as
     * Strings.
     */
    void removeByDeviceIdAndIfindexs(String deviceId, List<Integer> ifindexs);

    /**
     * Overloaded at queryIntfsByDevIds(Map, String...), which takes a map of id lists instead of a
     * flat id list.
     */
    List<Interface> queryIntfsByDevIds(List<String> intfsIds, String... fields);

    Interface queryBaseInfoByDevIdAndPortIndex(String devId, String portIndex, String... fileds);

    List<Interface> queryByDevId(String id);

    Interface queryById(String intfId);

    void adds(List<Interface> intfs);

    /**
     * Has a varargs-field overload; in the implementation only this one-argument form upper-cases
     * MAC fields before writing.
     */
    void modifys(List<Interface> intfs);

    Interface queryByDevIdAndIfIndex(String id, String index);

    List<Interface> queryByDevIdAndIfIndexs(String devId, List<String> ifIndex, String... fileds);

    Interface queryByDevIdAndPortIndex(String deviceId, String portIndex);

    Interface queryByMacAndName(String name, String deviceId);

    Interface queryByDevIdAndName(String deviceId, String name);

    Interface queryByDevIdAndDesc(String deviceId, String desc);

    Interface queryByDevIdAndPortMac(String deviceId, String macAddr);

    List<Interface> queryByMacAndNetIdPage(String name, String deviceId, Integer pageNum, Integer size);

    long removeByDeviceIds(List<String> deviceIds);

    void modifyByDeviceIds(List<String> deviceIds);

    long modifyAdminStatus(String deviceId, Integer ifIndex, String adminStatus, String operStatus);

    long countByDeviceId(String devId);

    long upsertByDevIdAndIfIndex(List<Interface> intfs);

    List<String> queryDeviceIds(Integer ifType);

    List<Interface> queryByDevIds(List<String> deviceIds, String... fields);

    void removeMigrationData();

    /**
     * Paired with pageCount, which takes the same kind of criteria map and returns the total
     * count.
     */
    List<Interface> pageInterfaces(Map<String, Object> map)throws Exception;

    Long pageCount(Map<String, Object> map)throws Exception;

    List<String> queryDeviceIds();

    void batchModifyAdminStatus(String deviceId, List<Integer> ifIndexs, String operStatus);

    /**
     * Page is addressed by page number and size, unlike queryInterfaceByPage, which takes limit
     * and offset.
     */
    List<Interface> queryByPage(Integer pageNo ,Integer pageSize);

    List<Interface> queryBaseInfoByDevId(String deviceId);

    List<Interface> queryByDeviceId(String deviceId, String... fields);

    List<Interface> queryIntfsByIds(List<String> ids, String... fields);

    long updateFiledsById(List<Interface> intfs, List<String> fileds);

    void dropData();

    List<Interface> queryIntfsByDevIds(Map<String, List<String>> map, String... fields);

    long updateDeviceInfo(String logicalDevId, String deviceId);

	void modifys(List<Interface> updateInfas, String... fileds);

    List<Interface> queryInterfaceByPage(Integer limit, Integer offset, String... fileds);
}
