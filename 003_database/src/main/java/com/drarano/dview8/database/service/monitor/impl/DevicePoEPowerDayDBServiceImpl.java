/*
 * A Spring service for day-level PoE power records that passes every call straight to
 * DevicePoEPowerDayPersistence. Unlike the guarded services beside it, it checks no arguments, so
 * null or empty device lists, times and topn reach persistence as given. The Hour_To_Day merge in
 * DevicePoEPowerHourDBServiceImpl names DevicePoEPowerDay as its target class.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.DevicePoEPowerDay;
import com.drarano.dview8.database.repository.monitor.DevicePoEPowerDayPersistence;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerDayDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DevicePoEPowerDayDBServiceImpl implements DevicePoEPowerDayDBService {
	
	@Autowired
    private DevicePoEPowerDayPersistence devicePoEPowerDayPersistence;

	@Override
	public List<DevicePoEPowerDay> queryPowerByDeviceIdAndTime(String deviceId, Date startTime,
			Date endTime) {
		return this.devicePoEPowerDayPersistence.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public long removeByDeviceIds(List<String> deviceIds) {
		// No empty-list check here; the result for an empty or null list is whatever persistence
		// returns.
		return this.devicePoEPowerDayPersistence.removeByDeviceIds(deviceIds);
	}

	@Override
	public void dropData() {
		this.devicePoEPowerDayPersistence.dropData();
	}

	
	/**
	 * The four top-N queries share one shape: device ids, a time window and a count, with the
	 * ranking itself done in persistence.
	 */
	@Override
	public List<Map<String, Object>> countPoeByPdDeviceTopN(List<String> deviceIds,
			Date startTime, Date endTime, Integer topn) {
		  
		return this.devicePoEPowerDayPersistence.countPoeByPdDeviceTopN(deviceIds, startTime, endTime, topn);
			   
	}

	@Override
	public List<Map<String, Object>> countPoeByCurrentTopN(List<String> deviceIds, Date startTime,
			Date endTime, Integer topn) {
		 
		return this.devicePoEPowerDayPersistence.countPoeByCurrentTopN(deviceIds, startTime, endTime, topn);
	}

	@Override
	public List<Map<String, Object>> countPortPoeByPowerTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topn) {
		  
		return this.devicePoEPowerDayPersistence.countPortPoeByPowerTopN(deviceIds, startTime, endTime, topn);
	}
	
	@Override
	public List<Map<String, Object>> countPoeByPowerTopN(List<String> deviceIds, Date startTime,
			Date endTime, Integer topn) {
		 
		return this.devicePoEPowerDayPersistence.countPoeByPowerTopN(deviceIds, startTime, endTime, topn);
	}
	
}
