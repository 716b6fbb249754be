/*
 * Declares the contract for Interface records belonging to devices. It covers lookups by device id
 * combined with ifIndex, port index, name, description or MAC; bulk adds, modifications and
 * upserts; removal by device; and paged reads. Several reads end in a String varargs whose
 * handling is left to implementations. Some write methods report a long result while others return
 * void.
 */
package com.drarano.dview8.database.service.device;

import com.drarano.dview8.common.model.device.Interface;

import java.util.List;
import java.util.Map;

public interface InterfaceDBService {

	long countAll();

	/**
	 * Takes ifIndex values as Integer here, while queryByDevIdAndIfIndex and
	 * queryByDevIdAndIfIndexs take them as String.
	 */
	void removeByDeviceIdAndIfindexs(String deviceId, List<Integer> list);

	/**
	 * Overloaded with queryIntfsByDevIds(Map, String...); a bare null first argument matches both,
	 * so Java rejects it as ambiguous unless it is cast.
	 */
	List<Interface> queryIntfsByDevIds(List<String> deviceIds, String... keys);

	Interface queryBaseInfoByDevIdAndPortIndex(String deviceId, String ifIndex,String...filters);

	List<Interface> queryByDevId(String deviceId);

	Interface queryById(String id);
	
	void adds(List<Interface> intfs);
	
	/**
	 * Overloaded by modifys(List, String...); a call with only a list binds here, since Java
	 * prefers the fixed-arity method.
	 */
	void modifys(List<Interface> intfs);

	Interface queryByDevIdAndIfIndex(String deviceId, String ifIndex);
	
	List<Interface> queryByDevIdAndIfIndexs(String deviceId, List<String> ifIndexs,String...keys);
	
	Interface queryByMacAndName(String macAddress, String name);
	
	Interface queryByDevIdAndName(String deviceId, String name);
	
	Interface queryByDevIdAndDesc(String deviceId, String description);

	Interface queryByDevIdAndPortIndex(String deviceId, String portIndex);

	Interface queryByDevIdAndPortMac(String deviceId, String portIndex);

	List<Interface> queryByMacAndNetIdPage(String name,String networkId, Integer pageNum, Integer pageSize);

	long removeByDeviceIds(List<String> deviceIds);

	void modifyByDeviceIds(List<String> deviceIds);

	long modifyAdminStatus(String id, Integer adminStatus,String desc,String portMac);

	long countByDeviceId(String id);

	long upsertByDevIdAndIfIndex(List<Interface> interfaces	);

	/**
	 * Overloaded by the no-argument queryDeviceIds, which takes no status filter.
	 */
	List<String> queryDeviceIds(Integer status);

	List<Interface> queryByDevIds(List<String> asList, String... filters);
	
	void removeMigrationData();

	/**
	 * Paired with pageCount, which takes the same searchMap type.
	 */
	List<Interface> pageInterfaces(Map<String, Object> searchMap);

	Long pageCount(Map<String, Object> searchMap);

	List<String> queryDeviceIds();

	void batchModifyAdminStatus(String status, List<Integer> ifIndexList, String deviceId);

	List<Interface> queryBaseInfoByDevId(String deviceId);

	List<Interface> queryByDeviceId(String deviceId,String...filters);

	List<Interface> queryIntfsByIds(List<String> ids, String...keys);

	/**
	 * Takes a parallel list of field names alongside the interfaces and returns a long.
	 */
	long updateFiledsById(List<Interface> interfaces,List<String> filesName);

	void dropData();

	List<Interface> queryIntfsByDevIds(Map<String,List<String>> deviceIdMap, String... keys);

	long updateDeviceInfo(String id, String serializeInfo);

	void modifys(List<Interface> intfs, String...keys);

	List<Interface> queryInterfaceByPage(Integer count, Integer amount, String... keys);

	Long setInterfaceUnknown(List<String> devIds);


	
	
}
