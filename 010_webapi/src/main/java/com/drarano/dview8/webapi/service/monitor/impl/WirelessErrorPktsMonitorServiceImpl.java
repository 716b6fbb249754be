/*
 * A web-API service that answers wireless error-packet monitoring queries for one device and time
 * range, and clears stored data, at five granularities: hour, day, week, month and quarter. Each
 * query calls the same-named queryErrorPacketsByDeviceIdAndTime on that granularity's database
 * service, and each drop method calls that service's dropData. No validation, caching or shared
 * state is added here.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsDay;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsHour;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsMonth;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsWeek;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsDayDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsMonthDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsQuarterDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsWeekDBService;
import com.drarano.dview8.webapi.service.monitor.WirelessErrorPktsMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WirelessErrorPktsMonitorServiceImpl implements WirelessErrorPktsMonitorService {
	/**
	 * One injected database service per granularity; a query method and its drop counterpart share
	 * the same service.
	 */
	@Autowired
	private WirelessErrorPacketsHourDBService wirelessErrorPacketsHourDBService;
	@Autowired
	private WirelessErrorPacketsDayDBService wirelessErrorPacketsDayDBService;	
	@Autowired
	private WirelessErrorPacketsWeekDBService wirelessErrorPacketsWeekDBService;
	@Autowired
	private WirelessErrorPacketsMonthDBService wirelessErrorPacketsMonthDBService;	
	@Autowired
	private WirelessErrorPacketsQuarterDBService wirelessErrorPacketsQuarterDBService;
	
	/**
	 * Arguments pass straight through, so the meaning of the start and end bounds and the result
	 * for a device with no records come from the hour database service.
	 */
	@Override
	public List<WirelessErrorPacketsHour> queryMonitorHour(String deviceId, Date startTime, Date endTime) {
		return wirelessErrorPacketsHourDBService.queryErrorPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<WirelessErrorPacketsDay> queryMonitorDay(String deviceId, Date startTime, Date endTime) {
		return wirelessErrorPacketsDayDBService.queryErrorPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<WirelessErrorPacketsWeek> queryMonitorWeek(String deviceId, Date startTime, Date endTime) {
		return wirelessErrorPacketsWeekDBService.queryErrorPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<WirelessErrorPacketsMonth> queryMonitorMonth(String deviceId, Date startTime, Date endTime) {
		return wirelessErrorPacketsMonthDBService.queryErrorPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<WirelessErrorPacketsQuarter> queryMonitorQuarter(String deviceId, Date startTime, Date endTime) {
		return wirelessErrorPacketsQuarterDBService.queryErrorPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
	}
	/**
	 * Clears hour-level data only; the day, week, month and quarter methods below each affect just
	 * their own service.
	 */
	@Override
	public void dropHourData() {
		wirelessErrorPacketsHourDBService.dropData();		
	}
	@Override
	public void dropDayData() {
		wirelessErrorPacketsDayDBService.dropData();				
	}
	@Override
	public void dropWeekData() {
		wirelessErrorPacketsWeekDBService.dropData();		
	}
	@Override
	public void dropMonthData() {
		wirelessErrorPacketsMonthDBService.dropData();		
	}
	@Override
	public void dropQuarterData() {
		wirelessErrorPacketsQuarterDBService.dropData();		
	}
}
