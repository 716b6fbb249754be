/*
 * Serves wireless access-point monitoring data by passing each call to one of five injected
 * database services, one per granularity from hour to quarter. Each query method passes deviceId,
 * startTime and endTime unchanged to queryAccessPointsByDeviceIdAndTime and returns the result as
 * given. Each drop method calls dropData on exactly one service. There is no checking, merging or
 * caching, and the injected references are the only state, so one Spring-managed instance can be
 * shared across callers.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsDay;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsHour;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsMonth;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsWeek;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsDayDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsMonthDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsQuarterDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsWeekDBService;
import com.drarano.dview8.webapi.service.monitor.WirelessAccessPointsMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * < 无线接入点监控 >
 */
@Service
public class WirelessAccessPointsMonitorServiceImpl implements WirelessAccessPointsMonitorService {

    /**
     * wirelessAccessPointsDBService holds the hourly WirelessAccessPointsHourDBService.
     * queryMonitorHour and dropHourData both go through it.
     */
    @Autowired
    private WirelessAccessPointsHourDBService wirelessAccessPointsDBService;
    /**
     * Field injection by Spring. Constructing the class with new leaves these null, and the
     * methods would throw NullPointerException.
     */
    @Autowired
    private WirelessAccessPointsDayDBService wirelessAccessPointsDayDBService;
    @Autowired
    private WirelessAccessPointsWeekDBService wirelessAccessPointsWeekDBService;
    @Autowired
    private WirelessAccessPointsMonthDBService wirelessAccessPointsMonthDBService;
    @Autowired
    private WirelessAccessPointsQuarterDBService wirelessAccessPointsQuarterDBService;

    /**
     * < 性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WirelessAccessPointsHour> queryMonitorHour(String deviceId, Date startTime, Date endTime) {
        // Hourly access-point rows come from the field named wirelessAccessPointsDBService, which
        // holds the hourly service.
        return wirelessAccessPointsDBService.queryAccessPointsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * < 性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WirelessAccessPointsDay> queryMonitorDay(String deviceId, Date startTime, Date endTime) {
        // Day, week, month and quarter queries call the same method name on their own service, so
        // a signature change there touches all five.
        return wirelessAccessPointsDayDBService.queryAccessPointsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * < 性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WirelessAccessPointsWeek> queryMonitorWeek(String deviceId, Date startTime, Date endTime) {
        return wirelessAccessPointsWeekDBService.queryAccessPointsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * < 性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WirelessAccessPointsMonth> queryMonitorMonth(String deviceId, Date startTime, Date endTime) {
        return wirelessAccessPointsMonthDBService.queryAccessPointsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * < 性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WirelessAccessPointsQuarter> queryMonitorQuarter(String deviceId, Date startTime, Date endTime) {
        // Null or reversed dates are not checked here and reach the quarter service as given.
        return wirelessAccessPointsQuarterDBService.queryAccessPointsByDeviceIdAndTime(deviceId, startTime, endTime);
    }


    @Override
    public void dropHourData() {
        // The hourly drop also goes through wirelessAccessPointsDBService. Each drop covers one
        // granularity, so clearing all access-point data takes all five calls.
        wirelessAccessPointsDBService.dropData();
    }

    @Override
    public void dropDayData() {
        wirelessAccessPointsDayDBService.dropData();
    }

    @Override
    public void dropWeekData() {
        wirelessAccessPointsWeekDBService.dropData();
    }

    @Override
    public void dropMonthData() {
        wirelessAccessPointsMonthDBService.dropData();
    }

    @Override
    public void dropQuarterData() {
        // Quarter drop, independent of the other four granularities.
        wirelessAccessPointsQuarterDBService.dropData();
    }


}
