/*
 * Serves flash utilization monitoring data by delegating each method to one of five database
 * services, split by time granularity: hour, day, week, month and quarter. No result is filtered,
 * merged or converted here, so each list or record comes back exactly as the chosen service
 * returns it. Per-device reads, per-fab group reads, top-N queries and drop operations repeat the
 * same shape at each granularity. The only state is the set of injected service references, and no
 * method depends on another having run first.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.FlashUtiliDay;
import com.drarano.dview8.common.model.monitor.FlashUtiliHour;
import com.drarano.dview8.common.model.monitor.FlashUtiliMonth;
import com.drarano.dview8.common.model.monitor.FlashUtiliQuarter;
import com.drarano.dview8.common.model.monitor.FlashUtiliWeek;
import com.drarano.dview8.database.service.monitor.FlashUtiliDayDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliMonthDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliQuarterDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliWeekDBService;
import com.drarano.dview8.webapi.service.monitor.FlashMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The five service fields are set by Spring through field injection. The class works only as a
 * container-managed bean; built by hand, every field is null and every call fails with a
 * NullPointerException.
 */
@Service
public class FlashMonitorServiceImpl implements FlashMonitorService{

	@Autowired
	private FlashUtiliHourDBService flashHourService;

	@Autowired
	private FlashUtiliDayDBService flashDayService;

	@Autowired
	private FlashUtiliWeekDBService flashWeekService;

	@Autowired
	private FlashUtiliMonthDBService flashMonthService;

    @Autowired
    private FlashUtiliQuarterDBService flashQuarterService;

	/**
	 * A device's readings for a time range go to the store matching the method's granularity, with
	 * deviceId, startTime and endTime passed in that order.
	 */
	@Override
	public List<FlashUtiliHour> queryMonitorHour(String deviceId, Date startTime, Date endTime) {
		return flashHourService.queryFlashByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<FlashUtiliDay> queryMonitorDay(String deviceId, Date startTime, Date endTime) {
		return flashDayService.queryFlashByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<FlashUtiliWeek> queryMonitorWeek(String deviceId, Date startTime, Date endTime) {
		return flashWeekService.queryFlashByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	@Override
	public List<FlashUtiliMonth> queryMonitorMonth(String deviceId, Date startTime, Date endTime) {
		return flashMonthService.queryFlashByDeviceIdAndTime(deviceId, startTime, endTime);
	}

	/**
	 * Group variants pass the fab id where the per-device methods pass a device id, and call each
	 * service's group method instead.
	 */
	@Override
	public List<FlashUtiliHour> queryGroupMonitorHour(String fabId, Date startTime, Date endTime) {
		return flashHourService.queryFlashGroupDeviceIdAndUnitId(fabId, startTime, endTime);
	}

	@Override
	public List<FlashUtiliDay> queryGroupMonitorDay(String fabId, Date startTime, Date endTime) {
		return flashDayService.queryFlashGroupDeviceIdAndUnitId(fabId, startTime, endTime);
	}

	@Override
	public List<FlashUtiliWeek> queryGroupMonitorWeek(String fabId, Date startTime, Date endTime) {
		return flashWeekService.queryFlashGroupDeviceIdAndUnitId(fabId, startTime, endTime);
	}

	@Override
	public List<FlashUtiliMonth> queryGroupMonitorMonth(String fabId, Date startTime, Date endTime) {
		return flashMonthService.queryFlashGroupDeviceIdAndUnitId(fabId, startTime, endTime);
	}

	/**
	 * The newest record for a device is always read from the hourly store, whichever granularity
	 * the caller is otherwise using.
	 */
	@Override
	public FlashUtiliHour queryNewestMonitorByDeviceId(String deviceId) {
		return flashHourService.queryNewestFlashByDeviceId(deviceId);
	}

	/**
	 * This hourly top-N takes no count argument, so the row limit, if any, is set inside the hour
	 * service. The day, week, month and quarter versions below do accept a topN value.
	 */
	@Override
	public List<FlashUtiliHour> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime) {
		return flashHourService.queryMonitorTopN(deviceIdList, startTime, endTime);
	}
	/**
	 * Quarter reads follow the same per-device and per-fab split as the other granularities, using
	 * the quarter service.
	 */
	@Override
	public List<FlashUtiliQuarter> queryMonitorQuarter(String deviceId, Date startTime, Date endTime) {
        return flashQuarterService.queryFlashByDeviceIdAndTime(deviceId, startTime, endTime);
	}
	@Override
	public List<FlashUtiliQuarter> queryGroupMonitorQuarter(String fabId, Date startTime, Date endTime) {
		return flashQuarterService.queryFlashGroupDeviceIdAndUnitId(fabId, startTime, endTime);
	}
    /**
     * Each drop call clears a single granularity's store via dropData and touches no other store.
     * Wiping all flash data takes all five drop methods.
     */
    @Override
    public void dropHourData() {
        flashHourService.dropData();
    }
    @Override
    public void dropDayData() {
        flashDayService.dropData();

    }
    @Override
    public void dropWeekData() {
        flashWeekService.dropData();

    }
    @Override
    public void dropMonthData() {
        flashMonthService.dropData();

    }
    @Override
    public void dropQuarterData() {
        flashQuarterService.dropData();

    }
    /**
     * Unlike the fan day service, the flash day service names this method queryDayMonitorTopN,
     * matching the week, month and quarter naming; topN is passed on unchecked.
     */
    @Override
    public List<FlashUtiliDay> queryDayMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN) {
        return flashDayService.queryDayMonitorTopN(deviceIdList, startTime, endTime, topN);
    }
    @Override
    public List<FlashUtiliWeek> queryWeekMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN) {
        return flashWeekService.queryWeekMonitorTopN(deviceIdList, startTime, endTime, topN);
    }
    @Override
    public List<FlashUtiliMonth> queryMonthMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN) {
        return flashMonthService.queryMonthMonitorTopN(deviceIdList, startTime, endTime, topN);
    }
    @Override
    public List<FlashUtiliQuarter> queryQuarterMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN) {
        return flashQuarterService.queryQuarterMonitorTopN(deviceIdList, startTime, endTime, topN);
    }

}
