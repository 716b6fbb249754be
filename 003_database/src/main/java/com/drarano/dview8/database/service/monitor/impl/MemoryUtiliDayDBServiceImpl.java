/*
 * Thin Spring service over MemoryUtiliDayPersistence for daily memory utilisation rows. It offers
 * time-range queries per device, grouped, filtered and top-N queries, batch insert, removal by
 * device ids, migration-data removal and a full drop. Only removeByDeviceIds checks its input;
 * every other method hands its arguments, null or empty included, straight to the persistence
 * layer.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.MemoryUtiliDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.MemoryUtiliDayPersistence;
import com.drarano.dview8.database.service.monitor.MemoryUtiliDayDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemoryUtiliDayDBServiceImpl implements MemoryUtiliDayDBService {
	
	@Autowired
	private MemoryUtiliDayPersistence memoryUtiliDayPersistence;

	@Override
	public List<MemoryUtiliDay> queryMemoryByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		return memoryUtiliDayPersistence.selectMemoryByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<MemoryUtiliDay> queryMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		return memoryUtiliDayPersistence.selectMemoryGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	@Override
	public long removeByDeviceIds(List<String> mdeviceIds) {
		// Returns 0 without calling the delete when there are no ids.
		if(Utils.isEmpty(mdeviceIds)) {
			return 0;
		}
		return memoryUtiliDayPersistence.deleteByDeviceIds(mdeviceIds);
	}
	
	@Override
	public void adds(List<MemoryUtiliDay> memoryUtiliDayList) {
		// Unlike the hourly memory adds, this returns nothing and does not skip an empty list.
		memoryUtiliDayPersistence.adds(memoryUtiliDayList);
	}

	@Override
	public void removeMigrationData() {
		memoryUtiliDayPersistence.removeMigrationData();
	}

	@Override
	public List<MemoryUtiliDay> queryMonitor(List<String> deviceIds, Date startTime, Date endTime, String... filterFields) {
		// filterFields is a varargs array passed on as given; when a caller names no fields it is
		// an empty array, not null.
		return memoryUtiliDayPersistence.queryMonitor(deviceIds, startTime, endTime, filterFields);
	}

	@Override
	public void dropData() {
		memoryUtiliDayPersistence.dropData();
	}

	@Override
	public List<MemoryUtiliDay> selectMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
		return memoryUtiliDayPersistence.selectMonitorTopN(deviceIds, startTime, endTime, topN);
	}

}
