/*
 * A web-API service that answers wireless client monitoring queries for one device and time range,
 * and clears stored data, at five granularities: hour, day, week, month and quarter. Each method
 * delegates to the database service for its granularity and returns that service's result
 * unchanged, adding no checks, shared state or required call order.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.WirelessClientDay;
import com.drarano.dview8.common.model.monitor.WirelessClientHour;
import com.drarano.dview8.common.model.monitor.WirelessClientMonth;
import com.drarano.dview8.common.model.monitor.WirelessClientQuarter;
import com.drarano.dview8.common.model.monitor.WirelessClientWeek;
import com.drarano.dview8.database.service.wireless.WirelessClientDayDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientMonthDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientQuarterDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientWeekDBService;
import com.drarano.dview8.webapi.service.monitor.WirelessClientMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WirelessClientMonitorServiceImpl implements WirelessClientMonitorService {
	/**
	 * Despite its generic name, this field holds the hour-level database service and backs both
	 * queryMonitorHour and dropHourData.
	 */
	@Autowired
	private WirelessClientHourDBService WirelessClientDBService;
	@Autowired
	private WirelessClientDayDBService WirelessClientDayDBService;
	@Autowired
	private WirelessClientWeekDBService WirelessClientWeekDBService;
	@Autowired
	private WirelessClientMonthDBService WirelessClientMonthDBService;
	@Autowired
	private WirelessClientQuarterDBService  WirelessClientQuarterDBService;
	/**
	 * Passes deviceId and the start and end times through unchanged, so null handling and range
	 * boundaries come from the hour database service.
	 */
	@Override
	public List<WirelessClientHour> queryMonitorHour(String deviceId, Date startTime, Date endTime) {
		return WirelessClientDBService.queryClientHoursByDeviceIdAndTime(deviceId, startTime, endTime);
	}
	/**
	 * The day, week, month and quarter queries below follow the same pattern as the hour query,
	 * each against its own granularity's service.
	 */
	@Override
	public List<WirelessClientDay> queryMonitorDay(String deviceId, Date startTime, Date endTime) {
		return WirelessClientDayDBService.queryClientDaysByDeviceIdAndTime(deviceId, startTime, endTime);
	}
	@Override
	public List<WirelessClientWeek> queryMonitorWeek(String deviceId, Date startTime, Date endTime) {
		return WirelessClientWeekDBService.queryClientWeeksByDeviceIdAndTime(deviceId, startTime, endTime);
	}
	@Override
	public List<WirelessClientMonth> queryMonitorMonth(String deviceId, Date startTime, Date endTime) {
		return WirelessClientMonthDBService.queryClientMonthsByDeviceIdAndTime(deviceId, startTime, endTime);
	}
	@Override
	public List<WirelessClientQuarter> queryMonitorQuarter(String deviceId, Date startTime, Date endTime) {
		return WirelessClientQuarterDBService.queryClientQuartersByDeviceIdAndTime(deviceId, startTime, endTime);
	}
	/**
	 * Each drop method calls dropData on one granularity's service only, so clearing every level
	 * takes all five calls.
	 */
	@Override
	public void dropHourData() {
		WirelessClientDBService.dropData();		
	}
	@Override
	public void dropDayData() {
		WirelessClientDayDBService.dropData();				
	}
	@Override
	public void dropWeekData() {
		WirelessClientWeekDBService.dropData();		
	}
	@Override
	public void dropMonthData() {
		WirelessClientMonthDBService.dropData();		
	}
	@Override
	public void dropQuarterData() {
		WirelessClientQuarterDBService.dropData();
	}

	

}
