/*
 * Reads, inserts and deletes daily wireless access point records through one day persistence.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WirelessAccessPointsDayPersistence;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsDayDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WirelessAccessPointsDayDBServiceImpl implements WirelessAccessPointsDayDBService {
	
	@Autowired
	private WirelessAccessPointsDayPersistence dayPersistence;

	@Override
	public long removeByDeviceIds(List<String> deviceIds) {
		// An empty device ID list returns 0 and skips the delete.
		if (Utils.isEmpty(deviceIds)) return 0;
		return dayPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public List<WirelessAccessPointsDay> queryAccessPointsByDeviceIdAndTime(String deviceId, Date startTime,
			Date endTime) {
		return dayPersistence.selectAccessPointsByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public void dropData() {
		dayPersistence.dropData();
	}

	@Override
	public void adds(List<WirelessAccessPointsDay> records) {
		// The whole list goes to the persistence's adds in one call, with no empty check and
		// nothing returned.
		dayPersistence.adds(records);
	}

}
