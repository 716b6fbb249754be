/*
 * Reads, inserts and deletes quarterly WLAN packet records by handing each call to one quarter
 * persistence.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsQuarterPersistence;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WLANUtiliPacketsQuarterDBServiceImpl implements WLANUtiliPacketsQuarterDBService{
	
	@Autowired
	private WLANUtiliPacketsQuarterPersistence quarterPersistence;

	@Override
	public List<WLANUtiliPacketsQuarter> queryPacketsByDeviceIdAndTime(String deviceId, Date startTime,
			Date endTime) {
		return quarterPersistence.selectPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public long removeByDeviceIds(List<String> deviceIds) {
		// An empty device ID list gives 0 and no delete call reaches the persistence.
		if (Utils.isEmpty(deviceIds)) return 0;
		return quarterPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public void removeMigrationData() {
		quarterPersistence.removeMigrationData();
	}

	@Override
	public void adds(List<WLANUtiliPacketsQuarter> records) {
		quarterPersistence.batchInsert(records);
	}

	@Override
	public void dropData() {
		quarterPersistence.dropData();
	}

	@Override
	public List<WLANUtiliPacketsQuarter> queryTxTopN(List<String> macs, Integer top, Boolean desc, Date startTime,
			Date endTime) {
		// All five arguments, including the Integer named top and the desc flag, reach the
		// persistence unchanged. queryRxTopN below mirrors this for the receive side.
		return quarterPersistence.queryTxTopN(macs, top, desc, startTime, endTime);
	}

	@Override
	public List<WLANUtiliPacketsQuarter> queryRxTopN(List<String> macs, Integer top, Boolean desc, Date startTime,
			Date endTime) {
		return quarterPersistence.queryRxTopN(macs, top, desc, startTime, endTime);
	}
	
	
}
