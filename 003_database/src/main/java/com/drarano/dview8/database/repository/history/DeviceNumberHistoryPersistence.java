/*
 * Declares DeviceNumberHistory writes in single and list form, a grouped query, a date-bounded
 * lookup and deletion by a network id list. It builds on DViewPersistenceRepository with
 * DeviceNumberHistory and String type arguments.
 */
package com.drarano.dview8.database.repository.history;

import com.drarano.dview8.common.model.history.DeviceNumberHistory;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of DeviceNumberHistory documents.
 */
public interface DeviceNumberHistoryPersistence extends DViewPersistenceRepository<DeviceNumberHistory, String> {

	void addDeviceNumberHistory(DeviceNumberHistory deviceNumber);

	/**
	 * Returns String-to-Object maps rather than DeviceNumberHistory objects.
	 */
	List<Map<String, Object>> selectByNetworkIdsAndTypeGroupByCreateTime(List<String> networkIds, String type, String category);

	void addDeviceNumberHistorys(List<DeviceNumberHistory> deviceNumberList);

	List<DeviceNumberHistory> selectDeviceDiscoveryNumberHistoryByNetworkIdAndDate(String networkId, String type, Date startTime, Date finishTime);

	long deleteByNetworkIds(List<String> networkIds);
}
