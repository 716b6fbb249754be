/*
 * Reads, inserts and deletes weekly wireless access point records through one week persistence.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WirelessAccessPointsWeekPersistence;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsWeekDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WirelessAccessPointsWeekDBServiceImpl implements WirelessAccessPointsWeekDBService {
	
	@Autowired
	private WirelessAccessPointsWeekPersistence weekPersistence;

	@Override
	public long removeByDeviceIds(List<String> deviceIds) {
		// An empty device ID list returns 0 without a delete call reaching the persistence.
		if (Utils.isEmpty(deviceIds)) return 0;
		return weekPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public List<WirelessAccessPointsWeek> queryAccessPointsByDeviceIdAndTime(String deviceId, Date startTime,
			Date endTime) {
		return weekPersistence.selectAccessPointsByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public void dropData() {
		weekPersistence.dropData();
	}

	@Override
	public void adds(List<WirelessAccessPointsWeek> records) {
		// Forwards the whole list to the persistence's adds in one call, without an empty check
		// and with no return value.
		weekPersistence.adds(records);
	}

}
