/*
 * Read and cleanup access to stored CPU utilization at five granularities: hour, day, week, month
 * and quarter. Each method hands its arguments unchanged to the database service for one
 * granularity and returns that service's result as is, adding no logic of its own. The calls fall
 * into per-device time-range queries, grouped variants of those queries, newest-sample lookups,
 * top-N rankings and whole-table drops. The newest-sample lookups and the top-N ranking with no
 * limit argument use only the hour store.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.CPUUtiliDay;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.database.service.monitor.CPUUtiliDayDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliMonthDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliQuarterDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliWeekDBService;
import com.drarano.dview8.webapi.service.monitor.CPUMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CPUMonitorServiceImpl implements CPUMonitorService {

    
	/**
	 * Each of the five injected services backs exactly one granularity, and every method below
	 * uses only one of them.
	 */
	@Autowired
	private CPUUtiliHourDBService cpuUtiliHourDBService;
	
	@Autowired
	private CPUUtiliDayDBService cpuUtiliDayDBService;
	
	@Autowired
	private CPUUtiliWeekDBService cpuUtiliWeekDBService;
	
	@Autowired
	private CPUUtiliMonthDBService cpuUtiliMonthDBService;
	
	@Autowired
	private CPUUtiliQuarterDBService cpuUtiliQuarterDBService;
	
	/**
	 * Per-device queries pass deviceId and the time bounds straight through. Here the hour store
	 * answers.
	 */
	@Override
	public List<CPUUtiliHour> queryMonitorHour(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliHourDBService.queryCpuByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<CPUUtiliDay> queryMonitorDay(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliDayDBService.queryCpuByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<CPUUtiliWeek> queryMonitorWeek(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliWeekDBService.queryCpuByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<CPUUtiliMonth> queryMonitorMonth(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliMonthDBService.queryCpuByDeviceIdAndTime(deviceId, startTime, endTime);
	}
	
	/**
	 * The grouped variants call queryCpuGroupDeviceIdAndUnitId instead of the plain time query,
	 * for the same device and range.
	 */
	@Override
	public List<CPUUtiliHour> queryGroupMonitorHour(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliHourDBService.queryCpuGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	@Override
	public List<CPUUtiliDay> queryGroupMonitorDay(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliDayDBService.queryCpuGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	@Override
	public List<CPUUtiliWeek> queryGroupMonitorWeek(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliWeekDBService.queryCpuGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}
	@Override
	public List<CPUUtiliMonth> queryGroupMonitorMonth(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliMonthDBService.queryCpuGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}
		

	/**
	 * Single-device newest sample, answered by the hour store only.
	 */
	@Override
	public CPUUtiliHour queryNewestMonitorByDeviceId(String deviceId) {
		return cpuUtiliHourDBService.queryNewestCPUByDeviceId(deviceId);
	}

	/**
	 * Takes no topN argument and calls queryMonitorTopN on the hour store. It differs from
	 * queryHourMonitorTopN, which passes a limit.
	 */
	@Override
	public List<CPUUtiliHour> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime) {
		return cpuUtiliHourDBService.queryMonitorTopN(deviceIds, startTime, endTime);
	}

	/**
	 * Day ranking; topN is forwarded unchanged to the day store.
	 */
	@Override
	public List<CPUUtiliDay> queryDayMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
		return cpuUtiliDayDBService.queryMonitorTopN(deviceIds, startTime, endTime,topN);
	}
	
	@Override
	public List<CPUUtiliQuarter> queryMonitorQuarter(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliQuarterDBService.queryCpuByDeviceIdAndTime(deviceId, startTime, endTime);
	}
	
	@Override
	public List<CPUUtiliQuarter> queryGroupMonitorQuarter(String deviceId, Date startTime, Date endTime) {
		return cpuUtiliQuarterDBService.queryCpuGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
	}

	/**
	 * Overload that also forwards a time value and returns a list, not a single sample.
	 */
	@Override
	public List<CPUUtiliHour> queryNewestMonitorByDeviceId(String deviceId, Long time) {
		return  cpuUtiliHourDBService.queryNewestCPUByDeviceId(deviceId, time);
	}

	/**
	 * Newest samples for several devices in one hour-store call.
	 */
	@Override
	public List<CPUUtiliHour> queryNewestMonitorByDeviceIds(List<String> deviceIds) {
		return  cpuUtiliHourDBService.queryNewestCPUByDeviceIds(deviceIds);
	}

	/**
	 * Each drop method clears only its own granularity, so clearing all five takes five calls.
	 */
	@Override
	public void dropHourData() {
		cpuUtiliHourDBService.dropData();
	}

	@Override
	public void dropDayData() {
		cpuUtiliDayDBService.dropData();
	}

	@Override
	public void dropWeekData() {
		cpuUtiliWeekDBService.dropData();
	}

	@Override
	public void dropMonthData() {
		cpuUtiliMonthDBService.dropData();
	}

	@Override
	public void dropQuarterData() {
		cpuUtiliQuarterDBService.dropData();
	}

	/**
	 * The week, month and quarter rankings follow the day pattern and forward topN.
	 */
	@Override
	public List<CPUUtiliWeek> queryWeekMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,
			Integer topN) {
		return cpuUtiliWeekDBService.queryMonitorTopN(deviceIds, startTime, endTime, topN);
	}

	@Override
	public List<CPUUtiliMonth> queryMonthMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,
			Integer topN) {
		return cpuUtiliMonthDBService.queryMonitorTopN(deviceIds, startTime, endTime, topN);
	}

	@Override
	public List<CPUUtiliQuarter> queryQuarterMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,
			Integer topN) {
		return cpuUtiliQuarterDBService.queryMonitorTopN(deviceIds, startTime, endTime, topN);
	}

	/**
	 * Calls queryHourMonitorTopN with a limit rather than queryMonitorTopN.
	 */
	@Override
	public List<CPUUtiliHour> queryHourMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,
			Integer topN) {
		return cpuUtiliHourDBService.queryHourMonitorTopN(deviceIds, startTime, endTime, topN);
	}

   
	
}
