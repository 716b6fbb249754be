/*
 * Thin Spring service over FlashUtiliWeekPersistence for weekly flash utilisation rows: device and
 * time queries, grouped and top-N queries, removal by device ids and a full drop. Each method
 * makes one persistence call, and only removal guards against empty input.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.FlashUtiliWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.FlashUtiliWeekPersistence;
import com.drarano.dview8.database.service.monitor.FlashUtiliWeekDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FlashUtiliWeekDBServiceImpl implements FlashUtiliWeekDBService {
	
	@Autowired
	private FlashUtiliWeekPersistence flashUtiliWeekPersistence;

	@Override
	public List<FlashUtiliWeek> queryFlashByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		// deviceId is not checked here, whereas the hourly flash service returns null for an empty
		// id.
		return flashUtiliWeekPersistence.selectFlashByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<FlashUtiliWeek> queryFlashGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		return flashUtiliWeekPersistence.selectFlashGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}
	
	@Override
	public long removeByDeviceIds(List<String> mdeviceIds) {
		// No ids means no delete and a result of 0.
		if(Utils.isEmpty(mdeviceIds)) {
			return 0;
		}
		return flashUtiliWeekPersistence.deleteByDeviceIds(mdeviceIds);
	}

	@Override
	public void dropData() {
		flashUtiliWeekPersistence.dropData();
	}

	@Override
	public List<FlashUtiliWeek> queryWeekMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
		return flashUtiliWeekPersistence.queryWeekMonitorTopN(deviceIds, startTime, endTime, topN);
	}
	
}
