/*
 * Reads, inserts and deletes monthly wireless access point records, each method delegating to one
 * month persistence.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WirelessAccessPointsMonthPersistence;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsMonthDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WirelessAccessPointsMonthDBServiceImpl implements WirelessAccessPointsMonthDBService {
	
	@Autowired
	private WirelessAccessPointsMonthPersistence monthPersistence;

	@Override
	public long removeByDeviceIds(List<String> deviceIds) {
		// An empty device ID list returns 0 and the persistence is not asked to delete.
		if (Utils.isEmpty(deviceIds)) return 0;
		return monthPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public List<WirelessAccessPointsMonth> queryAccessPointsByDeviceIdAndTime(String deviceId, Date startTime,
			Date endTime) {
		return monthPersistence.selectAccessPointsByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public void dropData() {
		monthPersistence.dropData();
	}

	@Override
	public void adds(List<WirelessAccessPointsMonth> records) {
		// Passes the full list to the persistence's adds in a single call, without an empty check
		// or return value.
		monthPersistence.adds(records);
	}

}
