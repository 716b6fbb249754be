/*
 * Reads, inserts and deletes weekly WLAN packet records, each method delegating to one week
 * persistence.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsWeekPersistence;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsWeekDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WLANUtiliPacketsWeekDBServiceImpl implements WLANUtiliPacketsWeekDBService{
	
	@Autowired
	private WLANUtiliPacketsWeekPersistence weekPersistence;

	@Override
	public List<WLANUtiliPacketsWeek> queryPacketsByDeviceIdAndTime(String deviceId, Date startTime,
			Date endTime) {
		return weekPersistence.selectPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public long removeByDeviceIds(List<String> deviceIds) {
		// An empty device ID list short-circuits to 0 with no delete call.
		if (Utils.isEmpty(deviceIds)) return 0;
		return weekPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public void removeMigrationData() {
		weekPersistence.removeMigrationData();
	}

	@Override
	public void adds(List<WLANUtiliPacketsWeek> records) {
		weekPersistence.batchInsert(records);
	}

	@Override
	public void dropData() {
		weekPersistence.dropData();
	}

	@Override
	public List<WLANUtiliPacketsWeek> queryTxTopN(List<String> macs, Integer top, Boolean desc,
			Date startTime, Date endTime) {
		// Arguments pass through untouched, top in second position. There is no guard on an empty
		// MAC list, unlike the hourly service's queryHourTxTopN.
		return weekPersistence.queryTxTopN(macs, top, desc, startTime, endTime);
	}

	@Override
	public List<WLANUtiliPacketsWeek> queryRxTopN(List<String> macs, Integer top, Boolean desc,
			Date startTime, Date endTime) {
		return weekPersistence.queryRxTopN(macs, top, desc, startTime, endTime);
	}
	
	
}
