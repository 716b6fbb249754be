/*
 * Declares the storage contract for SflowInterface records, keyed by device IP, interface index,
 * device id or network id. It covers batch add and modify, removal by device ids, counts by IP and
 * interface name or by an IP list, and several list lookups. It also provides dropData.
 */
package com.drarano.dview8.database.service.sflow;

import com.drarano.dview8.common.model.sflow.SflowInterface;

import java.util.List;

/**
 * Storage operations for SflowInterface records.
 */
public interface SflowInterfaceDBService {

	/**
	 * Has the same parameters (ip, index) and return type as queryInterfaceByIpAndIndex, under a
	 * different name.
	 */
	SflowInterface queryDeviceInterfaceByIpAndIndex(String ip, String index);

	void addDeviceInterfaces(List<SflowInterface> sflowInterfaces);

	void modifyDeviceInterfaces(List<SflowInterface> sflowInterfaces);

	/**
	 * Returns a primitive long count for one IP and one interface name.
	 */
	long queryCount(String queryIp, String qureyIfName);

	List<SflowInterface> queryDevices(String queryIp);

	long queryDeviceCount(List<String> queryIps);

	SflowInterface queryInterfaceByIpAndIndex(String ip, String index);

	List<SflowInterface> querySflowInterfacesInIps(List<String> ips);

	List<SflowInterface> queryByDeviceId(String deviceId);

	void removeSfowDevice(List<String> deviceIds);

	/**
	 * Takes three lists: device ids, interface indexes and interface aliases.
	 */
	List<SflowInterface> queryByDeviceIdsOrIfIndexs(List<String> deviceIds, List<String> ifIndexes, List<String> ifAlias);

	/**
	 * Overloads queryByDeviceId; a call with only a device id binds to the one-argument version,
	 * because Java picks a fixed-arity method before a varargs one.
	 */
	List<SflowInterface> queryByDeviceId(String deviceId, String... include);

	void dropData();

	List<SflowInterface> queryIdsByNetworkIds(List<String> networkIds, String... include);
}
