/*
 * Writes device count snapshots per network and reads them back by network, type and date. The
 * bulk snapshot asks DeviceDBService, for each network, for per-state breakdown maps and for state
 * totals, builds one DeviceNumberHistory per network stamped with one shared time, and stores them
 * all in a single batch insert. The other methods delegate to DeviceNumberHistoryPersistence, with
 * guards that skip work on null or empty input.
 */
package com.drarano.dview8.database.service.history.impl;

import com.drarano.dview8.common.model.device.DeviceCount;
import com.drarano.dview8.common.model.history.DeviceNumberHistory;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.history.DeviceNumberHistoryPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.history.DeviceNumberHistoryDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceNumberHistoryDBServiceImpl implements DeviceNumberHistoryDBService {
	@Autowired
	private DeviceNumberHistoryPersistence numberHistoryPersistence;
	@Autowired
	private DeviceDBService deviceDBService;

	@Override
	public void addDeviceNumberHistory(DeviceNumberHistory deviceNumberHistory) {
		// A null snapshot is ignored rather than inserted.
		if (deviceNumberHistory != null)
			numberHistoryPersistence.addDeviceNumberHistory(deviceNumberHistory);
	}

	@Override
	public void addDeviceNumberHistorys(List<DeviceNumberHistory> deviceNumberHistorys) {
		// When Utils.isEmpty reports the list empty nothing is written, so a bulk run over zero
		// networks ends here with no insert.
		if (!(Utils.isEmpty(deviceNumberHistorys)))
			numberHistoryPersistence.addDeviceNumberHistorys(deviceNumberHistorys);
	}


	@Override
	public void addDeviceNumberHistoryToAllNetwork(List<Network> allNetworks) {
		// One timestamp taken before the loop fills both time arguments of every record, so all
		// networks in one run share the same sample time.
		Date nowtime = new Date();
		String id;
		String networkId;
		List<DeviceNumberHistory> deviceNumberHistoryList = new ArrayList<>();
		Long totalDeviceAmount, discoveryDivceAmount, manageDeviceAmount;
		Long ignoredDeviceCount, conflictedDeviceCount;
		Map<String, Map<String, Long>> deviceCountMap = null;
		Map<String, Long> discoveredMap, managedMap, ignoredMap, conflictedMap;
		// Every record written by this method carries sample type "1".
		String sampleType = "1";
		for (Network network: allNetworks) {
			id = UUID.randomUUID().toString();
			networkId = network.getNetworkId();
			//将设备按照状态分类
			deviceCountMap = deviceDBService.countVariousRunType(networkId);
			// A breakdown missing from the result is replaced by an empty map, so each record
			// holds four non-null maps even for a network with no devices in that state.
			discoveredMap = (deviceCountMap.get("discoveredMap") == null) ?
					new HashMap<String, Long>() : deviceCountMap.get("discoveredMap");
			managedMap = (deviceCountMap.get("managedMap") == null) ?
					new HashMap<String, Long>() : deviceCountMap.get("managedMap");
			ignoredMap = (deviceCountMap.get("ignoredMap") == null) ?
					new HashMap<String, Long>() : deviceCountMap.get("ignoredMap");
			conflictedMap = (deviceCountMap.get("conflictedMap") == null) ?
					new HashMap<String, Long>() : deviceCountMap.get("conflictedMap");
			//设备数量的统计
			DeviceCount deviceCount = deviceDBService.queryCountByNetworkId(networkId);
			manageDeviceAmount = deviceCount.getManagedCount();
			discoveryDivceAmount = deviceCount.getDiscoveryCount();
			ignoredDeviceCount = deviceCount.getIgnoredCount();
			conflictedDeviceCount = deviceCount.getConflictedCount();
			// The total is the sum of the four state counts, e.g. 3 managed + 5 discovered + 1
			// ignored + 2 conflicted = 11; the conflicted count is passed on only through this sum
			// and its map.
			totalDeviceAmount = manageDeviceAmount + discoveryDivceAmount + ignoredDeviceCount + conflictedDeviceCount;

			// Constructor arguments are positional: the ignored count comes before the discovered
			// count here, the reverse of the order they were read in above.
			DeviceNumberHistory deviceNumberHistory = new DeviceNumberHistory(id, networkId, totalDeviceAmount, manageDeviceAmount,
					ignoredDeviceCount, discoveryDivceAmount, sampleType, managedMap, ignoredMap, discoveredMap, conflictedMap, nowtime, nowtime);
			deviceNumberHistoryList.add(deviceNumberHistory);
		}
		addDeviceNumberHistorys(deviceNumberHistoryList);

	}

	@Override
	public List<Map<String, Object>> queryByNetworkIdsAndTypeGroupByCreateTime(List<String> networkIds, String type, String date) {
		// Returns null only when both the network id list and the date are empty; if either is
		// present the query runs, so callers must handle a null result.
		if (Utils.isEmpty(networkIds) && Utils.isEmpty(date))
			return null;
		return numberHistoryPersistence.selectByNetworkIdsAndTypeGroupByCreateTime(networkIds, type, date);
	}

	@Override
	public List<DeviceNumberHistory> queryDeviceDiscoveryNumberHistoryByNetworkIdAndDate(String networkId, String type,
			Date startTime, Date endTime) {
		return numberHistoryPersistence.selectDeviceDiscoveryNumberHistoryByNetworkIdAndDate(networkId, type, startTime, endTime);
	}

	@Override
	public long removeByNetworkIds(List<String> networkIds) {
		// An empty id list returns 0 without touching storage, so the persistence delete is never
		// called with an empty list.
		if(Utils.isEmpty(networkIds)) {
			return 0;
		}
		return numberHistoryPersistence.deleteByNetworkIds(networkIds);
	}

	@Override
	public void dropData() {
		numberHistoryPersistence.dropData();
		
	}

}
