/*
 * Reads, inserts and deletes monthly WLAN packet records, each method handing its arguments to one
 * month persistence.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsMonthPersistence;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsMonthDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WLANUtiliPacketsMonthDBServiceImpl implements WLANUtiliPacketsMonthDBService{
	
	@Autowired
	private WLANUtiliPacketsMonthPersistence monthPersistence;

	@Override
	public List<WLANUtiliPacketsMonth> queryPacketsByDeviceIdAndTime(String deviceId, Date startTime,
			Date endTime) {
		return monthPersistence.selectPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public long removeByDeviceIds(List<String> deviceIds) {
		// An empty device ID list returns 0 without a delete call; otherwise the persistence's
		// count comes back.
		if (Utils.isEmpty(deviceIds)) return 0;
		return monthPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public void removeMigrationData() {
		monthPersistence.removeMigrationData();
	}

	/**
	 * Returns nothing, unlike the hourly service's adds, and passes the list on without an empty
	 * check.
	 */
	@Override
	public void adds(List<WLANUtiliPacketsMonth> records) {
		monthPersistence.batchInsert(records);
	}

	@Override
	public void dropData() {
		monthPersistence.dropData();
	}

	/**
	 * The Integer named top is passed through unchanged in second position, with the MAC list,
	 * sort flag and time range. The Rx query below works the same way.
	 */
	@Override
	public List<WLANUtiliPacketsMonth> queryTxTopN(List<String> macs, Integer top, Boolean desc, Date startTime,
			Date endTime) {
		return monthPersistence.queryTxTopN(macs, top, desc, startTime, endTime);
	}

	@Override
	public List<WLANUtiliPacketsMonth> queryRxTopN(List<String> macs, Integer top, Boolean desc, Date startTime,
			Date endTime) {
		return monthPersistence.queryRxTopN(macs, top, desc, startTime, endTime);
	}
	
	
}
