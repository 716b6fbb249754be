/*
 * Thin Spring service over FlashUtiliMonthPersistence for monthly flash utilisation rows: reads by
 * device and time, grouped reads, top-N reads, removal by device ids and a full drop. Only
 * removeByDeviceIds checks its input; the other methods pass every argument, null included,
 * straight to the persistence layer.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.FlashUtiliMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.FlashUtiliMonthPersistence;
import com.drarano.dview8.database.service.monitor.FlashUtiliMonthDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FlashUtiliMonthDBServiceImpl implements FlashUtiliMonthDBService {
	
	@Autowired
	private FlashUtiliMonthPersistence flashUtiliMonthPersistence;

	@Override
	public List<FlashUtiliMonth> queryFlashByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		return flashUtiliMonthPersistence.selectFlashByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<FlashUtiliMonth> queryFlashGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		return flashUtiliMonthPersistence.selectFlashGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	@Override
	public long removeByDeviceIds(List<String> mdeviceIds) {
		// An empty id list returns 0 without a delete call.
		if(Utils.isEmpty(mdeviceIds)) {
			return 0;
		}
		return flashUtiliMonthPersistence.deleteByDeviceIds(mdeviceIds);
	}

	@Override
	public void dropData() {
		flashUtiliMonthPersistence.dropData();
		
	}

	@Override
	public List<FlashUtiliMonth> queryMonthMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
		// deviceIds and topN reach the persistence query unchecked, with no empty-list guard as in
		// removal.
		return flashUtiliMonthPersistence.queryMonthMonitorTopN(deviceIds, startTime, endTime, topN);
	}
	
}
