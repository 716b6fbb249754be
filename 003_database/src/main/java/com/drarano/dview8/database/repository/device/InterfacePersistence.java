/*
 * Declares the storage operations for Interface records, mostly keyed by a device id combined with
 * an interface index, name, description or MAC. Indexes appear in two types: Integer lists, as in
 * toUpdateIfIndexs, and single String values, as in portIndex. Traffic top-N queries return
 * PortTrafficHour rows for a device list over a Date range.
 */
package com.drarano.dview8.database.repository.device;

import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface InterfacePersistence{

	void deleteByDeviceIdAndIfindexs(String deviceId, List<Integer> toUpdateIfIndexs);

	/**
	 * num is a boxed Integer and desc is a boxed Boolean, so a caller can pass null for either.
	 * The window runs from startTime to endTime.
	 */
	List<PortTrafficHour> selectPortRxTopN(List<String> deviceIds, Integer num, Boolean desc, Date startTime, Date endTime);

	List<PortTrafficHour>  selectPortTxTopN(List<String> deviceIds, Integer num, Boolean desc, Date startTime, Date endTime);

	List<Interface> queryAll(String ... fields);

    List<Interface> selectByDevId(String id);

	Interface selectById(String id);

    /**
     * Returns a List<Interface> rather than a count.
     */
    List<Interface> batchInsert(List<Interface> ins);

	int batchUpdateById(List<Interface> ins);

    Interface selectByMacAndName(String portMac, String portIndex);

	Interface selectByDevIdAndName(String deviceId, String portName);

    Interface selectByDevIdAndDesc(String deviceId, String portDesc);

    /**
     * 根据索引查询接口
     * @param deviceId
     * @param portIndex
     * @return
     */
    Interface queryByDevIdAndIndex(String deviceId, String portIndex);

    List<Interface> queryByDevIdAndIfIndexs(String deviceId, List<Integer> toUpdateIfIndexs, String ... fields);

    /**
     * 根据设备ID 和实体下标查询接口
     * @param deviceId
     * @param entPhysicalIndex
     * @return
     */
    Interface queryByDevIdAndPortIndex(String deviceId, String entPhysicalIndex);

    /**
     * 根据设备ID 和实体MAC查询接口
     * @param deviceId
     * @param entPhysicalMac
     * @return
     */
    Interface queryByDevIdAndPortMac(String deviceId, String entPhysicalMac);

    List<Interface> selectByMacAndNetIdPage(String macAddr, String userId, Integer offset, Integer limit);

	long deleteByDeviceIds(List<String> ids);

	void updateByDeviceIds(List<String> ids);

	long modifyAdminStatus(String deviceId, Integer adminStatus, String ifIndex, String networkId);

	long countByDeviceId(String deviceId);

	long upsertByDevIdAndIfIndex(List<Interface> rs);

	/**
	 * This overloads selectDeviceIds() at 419 with an Integer portStatus filter.
	 * selectDeviceIds(null) binds here, because the no-argument form cannot take it.
	 */
	List<String> selectDeviceIds(Integer portStatus);

	List<Interface> selectByDevIds(List<String> deviceIds, String ... fields);

	void removeMigrationData();

	List<Interface> pageInterfaces(Map<String, Object> interfaceSearch);

	Long queryCount(Map<String, Object> interfaceSearch);

	List<String> selectDeviceIds();

	void batchUpdateAdminStatus(String devId, List<Integer> ids, String adminStatus);

	long countAll();

	List<Interface> queryBaseInfoByDevId(String devId);

	Interface queryBaseInfoByDevIdAndPortIndex(String devId, String portIndex, String ... fields);

	/**
	 * This overloads the queryIntfsByDevIds at 439, which takes Map<String, List<String>>. A bare
	 * null argument is ambiguous and needs a cast.
	 */
	List<Interface> queryIntfsByDevIds(List<String> deviceIds, String ... field);

	List<Interface> queryByDeviceId(String deviceId, String ... fields);

	List<Interface> queryIntfsByIds(List<String> ids, String ... fields);

	long updateFiledsById(List<Interface> interfaceList, List<String> ids);

	void dropData();

	/**
	 * The map pairs each device id with a list of String index values.
	 */
	List<Interface> queryIntfsByDevIds(Map<String, List<String>> devIdAndIdx, String ... field);

	long updateDeviceInfo(String newDeviceInfo, String oldDeviceInfo);

	/**
	 * fields is a plain String[], not varargs, so callers must build the array themselves.
	 */
	void modifys(List<Interface> interfaceList, String[] fields);

    List<Interface> queryInterfaceByPage(Integer start, Integer limit, String ... filed);

	/**
	 * Returns a Long, while the other count-returning writes return long or int.
	 */
	Long setInterfaceUnknown(List<String> deviceIds);

}
