/*
 * Serves temperature monitoring reads and purges by passing each call, with arguments unchanged,
 * to one of five injected database services: hour, day, week, month or quarter. No method checks
 * or transforms its arguments or results. Null ids, null dates, reversed ranges and empty lists
 * therefore reach the database layer as given, and its results come back as returned.
 * Latest-reading and multi-device queries go only to the hourly service, while top-N queries with
 * an explicit count exist for day through quarter. The injected references are the only state, so
 * one Spring-managed instance can serve concurrent callers.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.TemperatureDay;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.model.monitor.TemperatureMonth;
import com.drarano.dview8.common.model.monitor.TemperatureQuarter;
import com.drarano.dview8.common.model.monitor.TemperatureWeek;
import com.drarano.dview8.database.service.monitor.TemperatureDayDBService;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;
import com.drarano.dview8.database.service.monitor.TemperatureMonthDBService;
import com.drarano.dview8.database.service.monitor.TemperatureQuarterDBService;
import com.drarano.dview8.database.service.monitor.TemperatureWeekDBService;
import com.drarano.dview8.webapi.service.monitor.TemperatureMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TemperatureMonitorServiceImpl implements TemperatureMonitorService {
	
	/**
	 * Field injection by Spring. If this class is constructed with new, all five services stay
	 * null and every method throws NullPointerException.
	 */
	@Autowired
	private TemperatureHourDBService temperatureHourDBService;
	@Autowired
	private TemperatureDayDBService temperatureDayDBService;
	@Autowired
	private TemperatureWeekDBService temperatureWeekDBService;
	@Autowired
	private TemperatureMonthDBService temperatureMonthDBService;
	@Autowired
	private TemperatureQuarterDBService temperatureQuarterDBService;
	
	@Override
	public List<TemperatureHour> queryMonitorHour(String deviceId, Date startTime, Date endTime) {
		
		// Hourly rows for one device between startTime and endTime. The database service decides
		// how the bounds are matched.
		return temperatureHourDBService.queryTemperatureByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<TemperatureDay> queryMonitorDay(String deviceId, Date startTime, Date endTime) {
		// Same call shape as the hourly query, routed to the daily store. The week, month and
		// quarter methods follow this pattern with their own service.
		return temperatureDayDBService.queryTemperatureByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<TemperatureWeek> queryMonitorWeek(String deviceId, Date startTime, Date endTime) {
		return temperatureWeekDBService.queryTemperatureByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<TemperatureMonth> queryMonitorMonth(String deviceId, Date startTime, Date endTime) {
		return temperatureMonthDBService.queryTemperatureByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<TemperatureHour> queryGroupMonitorHour(String deviceId, Date startTime, Date endTime) {
		// Group variant. It takes the same three arguments but calls a different database method,
		// which does any grouping by device and unit.
		return temperatureHourDBService.queryTemperatureGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	@Override
	public List<TemperatureDay> queryGroupMonitorDay(String deviceId, Date startTime, Date endTime) {
		return temperatureDayDBService.queryTemperatureGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	@Override
	public List<TemperatureWeek> queryGroupMonitorWeek(String deviceId, Date startTime, Date endTime) {
		return temperatureWeekDBService.queryTemperatureGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	@Override
	public List<TemperatureMonth> queryGroupMonitorMonth(String deviceId, Date startTime, Date endTime) {
		return temperatureMonthDBService.queryTemperatureGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	@Override
	public TemperatureHour queryNewestMonitorByDeviceId(String deviceId) {
		// Returns a single newest hourly record. The overload further down, which takes a time
		// value, returns a list instead.
		return temperatureHourDBService.queryNewestTemperatureByDeviceId(deviceId);
	}

	@Override
	public List<TemperatureHour> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime)
			throws Exception {
		// This hourly top-N takes no count argument, unlike the day to quarter variants, so any
		// size limit is set inside the database service. Checked exceptions from that service pass
		// straight to the caller.
		return temperatureHourDBService.queryMonitorTopN(deviceIds,startTime,endTime);
	}
	
	@Override
	public List<TemperatureHour> queryMonitor(List<String> deviceIds, Date startTime, Date endTime)
			throws Exception {
		return temperatureHourDBService.queryMonitor(deviceIds,startTime,endTime);
	}

	@Override
	public List<TemperatureQuarter> queryMonitorQuarter(String deviceId, Date startTime, Date endTime) {
		return temperatureQuarterDBService.queryTemperatureByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<TemperatureQuarter> queryGroupMonitorQuarter(String deviceId, Date startTime, Date endTime) {
		return temperatureQuarterDBService.queryTemperatureGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	@Override
	public List<TemperatureHour> queryNewestMonitorByDeviceId(String deviceId, Long time) {
		// Passes the Long time through untouched, so its unit and meaning are set by the database
		// method.
		return temperatureHourDBService.queryNewestTemperatureByDeviceId(deviceId, time);
	}

	@Override
	public List<TemperatureHour> queryNewestMonitorByDeviceIds(List<String> deviceIds) {
		// Batch form of the newest-record lookup for a list of devices, served by the hourly
		// store.
		return temperatureHourDBService.queryNewestMonitorByDeviceIds(deviceIds);
	}

	@Override
	public void dropHourData() {
		// Each drop method covers exactly one granularity, so clearing every temperature store
		// takes all five calls.
		temperatureHourDBService.dropData();
		
	}

	@Override
	public void dropDayData() {
		temperatureDayDBService.dropData();
		
	}

	@Override
	public void dropWeekData() {
		temperatureWeekDBService.dropData();
		
	}

	@Override
	public void dropMonthData() {
		temperatureMonthDBService.dropData();
		
	}

	@Override
	public void dropQuarterData() {
		temperatureQuarterDBService.dropData();
		
	}

	@Override
	public List<TemperatureDay> queryDayMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,Integer topN) {
		// The caller's topN is forwarded as an Integer, so a null count reaches the database
		// service unchanged.
		return temperatureDayDBService.queryDayMonitorTopN(deviceIds,startTime,endTime,topN);
	}

	@Override
	public List<TemperatureWeek> queryWeekMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,Integer topN) {
		return temperatureWeekDBService.queryWeekMonitorTopN(deviceIds,startTime,endTime,topN);
	}

	@Override
	public List<TemperatureMonth> queryMonthMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,Integer topN) {
		return temperatureMonthDBService.queryMonthMonitorTopN(deviceIds,startTime,endTime,topN);
	}

	@Override
	public List<TemperatureQuarter> queryQuarterMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,Integer topN) {
		return temperatureQuarterDBService.queryQuarterMonitorTopN(deviceIds,startTime,endTime,topN);
	}



}
