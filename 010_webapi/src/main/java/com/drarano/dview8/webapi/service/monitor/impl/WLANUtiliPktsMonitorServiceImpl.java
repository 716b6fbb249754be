/*
 * Serves wireless packet-utilisation data by passing each call to one of five injected database
 * services, one per granularity from hour to quarter. Each query method passes deviceId, startTime
 * and endTime unchanged to queryPacketsByDeviceIdAndTime and returns its list as given. Each drop
 * method calls dropData on one service. Unlike the byte-utilisation service, there is no
 * latest-record lookup. No arguments are checked, so nulls and reversed ranges reach the database
 * layer.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsWeek;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsDayDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsHourDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsMonthDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsQuarterDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsWeekDBService;
import com.drarano.dview8.webapi.service.monitor.WLANUtiliPktsMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * < 数据包利用率监控 >
 */
@Service
public class WLANUtiliPktsMonitorServiceImpl implements WLANUtiliPktsMonitorService {

    /**
     * Field injection by Spring. None of these services is set when the class is constructed
     * directly, so each method would fail with NullPointerException.
     */
    @Autowired
    private WLANUtiliPacketsHourDBService wlanUtiliPacketsHourDBService;
    @Autowired
    private WLANUtiliPacketsDayDBService wlanUtiliPacketsDayDBService;
    @Autowired
    private WLANUtiliPacketsWeekDBService wlanUtiliPacketsWeekDBService;
    /**
     * The month and quarter services are held in the fields wlantiliPacketsMonthDBService and
     * wlantiliPacketsQuarterDBService. The month and quarter methods below refer to these names.
     */
    @Autowired
    private WLANUtiliPacketsMonthDBService wlantiliPacketsMonthDBService;
    @Autowired
    private WLANUtiliPacketsQuarterDBService wlantiliPacketsQuarterDBService;

    /**
     * < 性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WLANUtiliPacketsHour> queryMonitorHour(String deviceId, Date startTime, Date endTime) {
        // Hourly packet rows for one device in the given time range, returned exactly as the
        // database service produces them.
        return wlanUtiliPacketsHourDBService.queryPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * < 性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WLANUtiliPacketsDay> queryMonitorDay(String deviceId, Date startTime, Date endTime) {
        return wlanUtiliPacketsDayDBService.queryPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * < 性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WLANUtiliPacketsWeek> queryMonitorWeek(String deviceId, Date startTime, Date endTime) {
        return wlanUtiliPacketsWeekDBService.queryPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * < 性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WLANUtiliPacketsMonth> queryMonitorMonth(String deviceId, Date startTime, Date endTime) {
        // Month data comes from wlantiliPacketsMonthDBService, the field that holds the
        // WLANUtiliPacketsMonthDBService.
        return wlantiliPacketsMonthDBService.queryPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * < 性能监控查询 >
     *
     * @param deviceId  设备ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Override
    public List<WLANUtiliPacketsQuarter> queryMonitorQuarter(String deviceId, Date startTime, Date endTime) {
        // Quarter data likewise uses the wlantiliPacketsQuarterDBService field.
        return wlantiliPacketsQuarterDBService.queryPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
    }


    @Override
    public void dropHourData() {
        // Affects only the hourly store. The four other drop methods each cover one remaining
        // granularity, so clearing everything takes all five.
        wlanUtiliPacketsHourDBService.dropData();
    }

    @Override
    public void dropDayData() {
        wlanUtiliPacketsDayDBService.dropData();
    }

    @Override
    public void dropWeekData() {
        wlanUtiliPacketsWeekDBService.dropData();
    }

    @Override
    public void dropMonthData() {
        wlantiliPacketsMonthDBService.dropData();
    }

    @Override
    public void dropQuarterData() {
        wlantiliPacketsQuarterDBService.dropData();
    }


}
