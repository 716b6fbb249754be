/*
 * Serves wireless byte-utilisation data by passing each call to one of five injected database
 * services, one per granularity from hour to quarter. Range queries pass deviceId, startTime and
 * endTime through unchecked and return the service's list as given. The latest-record lookup goes
 * only to the hourly service. Each drop method calls dropData on a single granularity's service.
 * The injected references are the only state.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesWeek;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesDayDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesHourDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesMonthDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesQuarterDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesWeekDBService;
import com.drarano.dview8.webapi.service.monitor.WLANUtiliBytesMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * < 流量利用率监控 >
 */
@Service
public class WLANUtiliBytesMonitorServiceImpl implements WLANUtiliBytesMonitorService {

    /**
     * Field injection by Spring. An instance built with new has null services, and every method
     * would throw NullPointerException.
     */
    @Autowired
    private WLANUtiliBytesHourDBService wlanUtiliBytesHourDBService;
    @Autowired
    private WLANUtiliBytesDayDBService wlanUtiliBytesDayDBService;
    @Autowired
    private WLANUtiliBytesWeekDBService wlanUtiliBytesWeekDBService;
    @Autowired
    private WLANUtiliBytesMonthDBService wlanUtiliBytesMonthDBService;
    @Autowired
    private WLANUtiliBytesQuarterDBService wlanUtiliBytesQuarterDBService;
    /**
     * < 性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WLANUtiliBytesHour> queryMonitorHour(String deviceId, Date startTime, Date endTime) {
        // Calls queryBytesByDeviceIdAndTime on the hourly service. The other range methods call
        // the same method name on their own granularity's service, so a signature change there
        // affects all five.
        return wlanUtiliBytesHourDBService.queryBytesByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * < 性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WLANUtiliBytesDay> queryMonitorDay(String deviceId, Date startTime, Date endTime) {
        return wlanUtiliBytesDayDBService.queryBytesByDeviceIdAndTime(deviceId, startTime, endTime);
    }


    /**
     * < 性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WLANUtiliBytesWeek> queryMonitorWeek(String deviceId, Date startTime, Date endTime) {
        return wlanUtiliBytesWeekDBService.queryBytesByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * < 性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WLANUtiliBytesMonth> queryMonitorMonth(String deviceId, Date startTime, Date endTime) {
        return wlanUtiliBytesMonthDBService.queryBytesByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * < 季度性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WLANUtiliBytesQuarter> queryMonitorQuarter(String deviceId, Date startTime, Date endTime){
        // Null or reversed dates are not checked here and reach the quarter service as given.
        return wlanUtiliBytesQuarterDBService.queryBytesByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public WLANUtiliBytesHour queryLatest(String deviceId) {
        // Only the hourly store answers the latest-record lookup. This class has no latest query
        // for day or coarser data.
        return wlanUtiliBytesHourDBService.queryLatest(deviceId);
    }

    @Override
    public void dropHourData() {
        // Each drop method covers one granularity, so clearing every byte-utilisation store takes
        // all five drop calls.
        wlanUtiliBytesHourDBService.dropData();
    }

    @Override
    public void dropDayData() {
        wlanUtiliBytesDayDBService.dropData();
    }

    @Override
    public void dropWeekData() {
        wlanUtiliBytesWeekDBService.dropData();
    }

    @Override
    public void dropMonthData() {
        wlanUtiliBytesMonthDBService.dropData();
    }

    @Override
    public void dropQuarterData() {
        // The quarter drop is independent of the others; calling it leaves hour through month data
        // to their own drop methods.
        wlanUtiliBytesQuarterDBService.dropData();
    }


}
