/*
 * Records device counts per network over time, one or many at a time or for every network passed
 * in, and reads them grouped or by date range.
 */
package com.drarano.dview8.database.service.history;

import com.drarano.dview8.common.model.history.DeviceNumberHistory;
import com.drarano.dview8.common.model.network.Network;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage operations for DeviceNumberHistory records.
 */
public interface DeviceNumberHistoryDBService {

	void addDeviceNumberHistory(DeviceNumberHistory deviceNumberHistory);

	void addDeviceNumberHistorys(List<DeviceNumberHistory> deviceNumberHistorys);

	void addDeviceNumberHistoryToAllNetwork(List<Network> allNetworks);

	/**
	 * The date is passed as a String, and each row comes back as a String-to-Object map.
	 */
	List<Map<String, Object>> queryByNetworkIdsAndTypeGroupByCreateTime(List<String> networkIds, String type, String date);

	List<DeviceNumberHistory> queryDeviceDiscoveryNumberHistoryByNetworkIdAndDate(String networkId, String type, Date startTime, Date endTime);

	long removeByNetworkIds(List<String> networkIds);

	void dropData();
}
