/*
 * Reads, inserts and deletes quarterly wireless access point records by handing each call to one
 * quarter persistence.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WirelessAccessPointsQuarterPersistence;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WirelessAccessPointsQuarterDBServiceImpl implements WirelessAccessPointsQuarterDBService {
	
	@Autowired
	private WirelessAccessPointsQuarterPersistence quarterPersistence;

	@Override
	public long removeByDeviceIds(List<String> deviceIds) {
		// An empty device ID list gives 0 straight away; otherwise the persistence's delete count
		// is returned.
		if (Utils.isEmpty(deviceIds)) return 0;
		return quarterPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public List<WirelessAccessPointsQuarter> queryAccessPointsByDeviceIdAndTime(String deviceId, Date startTime,
			Date endTime) {
		return quarterPersistence.selectAccessPointsByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public void dropData() {
		quarterPersistence.dropData();
	}

	@Override
	public void adds(List<WirelessAccessPointsQuarter> records) {
		// The list reaches the persistence's adds as given, with no empty check, and the method
		// returns nothing.
		quarterPersistence.adds(records);
	}

}
