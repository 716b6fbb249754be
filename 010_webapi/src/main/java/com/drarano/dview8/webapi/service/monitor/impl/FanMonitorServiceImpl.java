/*
 * Serves fan monitoring data by forwarding each call, unchanged, to one of five database services,
 * one per time granularity: hour, day, week, month and quarter. The method name picks the store,
 * and arguments and results pass straight through. Filtering, grouping, ordering and any null or
 * empty-list behaviour therefore come from those services. The class holds no state beyond the
 * injected service references and never calls its own methods, so callers may use them in any
 * order.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.FanDay;
import com.drarano.dview8.common.model.monitor.FanHour;
import com.drarano.dview8.common.model.monitor.FanMonth;
import com.drarano.dview8.common.model.monitor.FanQuarter;
import com.drarano.dview8.common.model.monitor.FanWeek;
import com.drarano.dview8.database.service.monitor.FanDayDBService;
import com.drarano.dview8.database.service.monitor.FanHourDBService;
import com.drarano.dview8.database.service.monitor.FanMonthDBService;
import com.drarano.dview8.database.service.monitor.FanQuarterDBService;
import com.drarano.dview8.database.service.monitor.FanWeekDBService;
import com.drarano.dview8.webapi.service.monitor.FanMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring registers this bean and fills the five fields by field injection. An instance built with
 * new outside the container has every field null, so any method would throw a
 * NullPointerException.
 */
@Service
public class FanMonitorServiceImpl implements FanMonitorService{

	@Autowired
	private FanHourDBService fanHourService;

	@Autowired
	private FanDayDBService fanDayService;

	@Autowired
	private FanWeekDBService fanWeekService;

	@Autowired
	private FanMonthDBService fanMonthService;

    @Autowired
    private FanQuarterDBService fanQuarterService;

	/**
	 * Per-device reads pass the device id and the time range in the same order to the chosen
	 * granularity's service.
	 */
	@Override
	public List<FanHour> queryMonitorHour(String deviceId, Date startTime, Date endTime) {
		return fanHourService.queryFanByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<FanDay> queryMonitorDay(String deviceId, Date startTime, Date endTime) {
		return fanDayService.queryFanByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<FanWeek> queryMonitorWeek(String deviceId, Date startTime, Date endTime) {
		return fanWeekService.queryFanByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<FanMonth> queryMonitorMonth(String deviceId, Date startTime, Date endTime) {
		return fanMonthService.queryFanByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	/**
	 * The group reads take a fab id in place of a device id and go to each service's group query
	 * rather than its per-device query.
	 */
	@Override
	public List<FanHour> queryGroupMonitorHour(String fabId, Date startTime, Date endTime) {
		return fanHourService.queryFanGroupDeviceIdAndUnitId(fabId, startTime, endTime);
	}

	@Override
	public List<FanDay> queryGroupMonitorDay(String fabId, Date startTime, Date endTime) {
		return fanDayService.queryFanGroupDeviceIdAndUnitId(fabId, startTime, endTime);
	}

	@Override
	public List<FanWeek> queryGroupMonitorWeek(String fabId, Date startTime, Date endTime) {
		return fanWeekService.queryFanGroupDeviceIdAndUnitId(fabId, startTime, endTime);
	}

	@Override
	public List<FanMonth> queryGroupMonitorMonth(String fabId, Date startTime, Date endTime) {
		return fanMonthService.queryFanGroupDeviceIdAndUnitId(fabId, startTime, endTime);
	}

	/**
	 * The latest reading is looked up in the hour store only, so coarser tables are never
	 * consulted for it.
	 */
	@Override
	public FanHour queryNewestMonitorByDeviceId(String deviceId) {
		return fanHourService.queryNewestFanByDeviceId(deviceId);
	}

	/**
	 * Unlike the day, week, month and quarter top-N methods, the hour version takes no topN count,
	 * so the hour service alone decides how many rows come back.
	 */
	@Override
	public List<FanHour> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime) {
		return fanHourService.queryMonitorTopN(deviceIdList, startTime, endTime);
	}

    @Override
    public List<FanQuarter> queryMonitorQuarter(String deviceId, Date startTime, Date endTime) {
        return fanQuarterService.queryFanByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<FanQuarter> queryGroupMonitorQuarter(String fabId, Date startTime, Date endTime) {
        return fanQuarterService.queryFanGroupDeviceIdAndUnitId(fabId, startTime, endTime);
    }

    /**
     * Each drop method clears exactly one granularity through that service's dropData and leaves
     * the other four alone. Clearing all fan data takes five separate calls.
     */
    @Override
    public void dropHourData() {
        fanHourService.dropData();
    }

    @Override
    public void dropDayData() {
        fanDayService.dropData();

    }

    @Override
    public void dropWeekData() {
        fanWeekService.dropData();

    }

    @Override
    public void dropMonthData() {
        fanMonthService.dropData();

    }

    @Override
    public void dropQuarterData() {
        fanQuarterService.dropData();

    }

    /**
     * The topN Integer is handed on as received, null included, so any limit check rests with the
     * week service.
     */
    @Override
    public List<FanWeek> queryWeekMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN) {
        return fanWeekService.queryWeekMonitorTopN(deviceIdList, startTime, endTime, topN);
    }

    @Override
    public List<FanMonth> queryMonthMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN) {
        return fanMonthService.queryMonthMonitorTopN(deviceIdList, startTime, endTime, topN);
    }

    @Override
    public List<FanQuarter> queryQuarterMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN) {
        return fanQuarterService.queryQuarterMonitorTopN(deviceIdList, startTime, endTime, topN);
    }

    /**
     * The day service's method is named queryMonitorTopN, like the hour one, yet it takes the
     * extra topN argument.
     */
    @Override
    public List<FanDay> queryDayMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN){
        return fanDayService.queryMonitorTopN(deviceIdList, startTime, endTime, topN);
    }

}
