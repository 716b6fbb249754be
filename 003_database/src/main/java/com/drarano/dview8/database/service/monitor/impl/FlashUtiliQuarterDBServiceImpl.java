/*
 * Thin Spring service over FlashUtiliQuarterPersistence for quarterly flash utilisation rows. It
 * offers device and time queries, grouped and top-N queries, removal by device ids and a full
 * drop. Each method is a single persistence call, and only removal checks its input first.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.FlashUtiliQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.FlashUtiliQuarterPersistence;
import com.drarano.dview8.database.service.monitor.FlashUtiliQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FlashUtiliQuarterDBServiceImpl implements FlashUtiliQuarterDBService {
	
	@Autowired
	private FlashUtiliQuarterPersistence flashUtiliQuarterPersistence;

	@Override
	public List<FlashUtiliQuarter> queryFlashByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		return flashUtiliQuarterPersistence.selectFlashByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<FlashUtiliQuarter> queryFlashGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		return flashUtiliQuarterPersistence.selectFlashGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	@Override
	public long removeByDeviceIds(List<String> mdeviceIds) {
		// With no ids the delete is skipped and 0 is returned.
		if(Utils.isEmpty(mdeviceIds)) {
			return 0;
		}
		return flashUtiliQuarterPersistence.deleteByDeviceIds(mdeviceIds);
	}

	@Override
	public void dropData() {
		flashUtiliQuarterPersistence.dropData();
	}

	@Override
	public List<FlashUtiliQuarter> queryQuarterMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,
			Integer topN) {
		// A null topN or an empty deviceIds list is passed on as given, so the persistence layer
		// alone decides the result.
		return flashUtiliQuarterPersistence.queryQuarterMonitorTopN(deviceIds, startTime, endTime, topN);
	}
	
}
