/*
 * Declares WirelessClient storage on the generic String-keyed repository. It adds paged and
 * unpaged filtered selects, a filtered count, grouped sums by SSID or by AP and SSID, counts per
 * AP, SSID, type or device, and deletion by device ids.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessClient;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of WirelessClient documents.
 */
public interface WirelessClientPersistence extends DViewPersistenceRepository<WirelessClient, String> {

	long deleteByDeviceIds(List<String> deviceId);

	/**
	 * Paired with countClient, which takes the same filters without the paging and sort arguments,
	 * but lists radioInterface before ssid.
	 */
	List<WirelessClient> selectClientByPage(String deviceId, List<String> apId, String mac, String ssid, List<String> radioInterface, String ssidRegex, Integer pageIndex, Integer pageSize, Map<String, String> mapSort);

	Long countClient(String deviceId, List<String> apId, String mac, List<String> radioInterface, String ssid, String ssidRegex);

	List<Map> groupSumBySSID();

	Long countClientSumByDevIds(List<String> devIds);

	List<Map<String, Object>> countClientByAp(List<String> apIds);

	List<Map> countClientBySsid(List<String> deviceId);

	List<Map> countClientOnlyBySsid(List<String> apIds);

	/**
	 * Takes the grouping key as an argument and returns String-keyed maps.
	 */
	List<Map<String, Object>> countClientByType(List<String> deviceId, String groupingKey);

	List<WirelessClient> selectClientByDeviceId(String deviceId);

	List<WirelessClient> selectClient(String apId, String mac, String ssid, List<String> radioInterface, String ssidRegex, Map<String, String> mapSort);

	WirelessClient selectClientNewest(String apId, String mac);

	/**
	 * Returns a map from String to Long, unlike countClientSumByDevIds, which returns one Long for
	 * all the given ids.
	 */
	Map<String, Long> countClientByDeviceIds(List<String> deviceIds);

	List<Map> groupSumByAPAndSSID();

	void removeMigrationData();

	/**
	 * Lists clients for several device ids, while selectClientByDeviceId takes only one.
	 */
	List<WirelessClient> queryClientByDeviceIds(List<String> deviceIds);
}
