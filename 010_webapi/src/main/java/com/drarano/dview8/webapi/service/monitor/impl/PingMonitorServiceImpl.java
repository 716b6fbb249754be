/*
 * Latency query and purge layer over ping statistics stored at hour, day, week, month and quarter
 * granularity. The per-device query methods forward a device id and time range to the matching
 * level's DB service. The drop methods clear one level each. The top-N methods forward a device
 * list, a sort-direction flag, a time range and a count. Nothing is computed here; each method
 * returns the DB service's result as it comes.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.monitor.PingMonth;
import com.drarano.dview8.common.model.monitor.PingQuarter;
import com.drarano.dview8.common.model.monitor.PingWeek;
import com.drarano.dview8.database.service.statistics.PingDayDBService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.drarano.dview8.database.service.statistics.PingMonthDBService;
import com.drarano.dview8.database.service.statistics.PingQuarterDBService;
import com.drarano.dview8.database.service.statistics.PingWeekDBService;
import com.drarano.dview8.webapi.service.monitor.PingMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 时延的统计与分析
 */
@Service
public class PingMonitorServiceImpl implements PingMonitorService {
    /**
     * One DB service per aggregation level; the hour service also backs both hour-level top-N
     * methods.
     */
    @Autowired
    private PingHourDBService pingHourDBService;
    @Autowired
    private PingDayDBService pingDayDBService;
    @Autowired
    private PingWeekDBService pingWeekDBService;
    @Autowired
    private PingMonthDBService pingMonthDBService;
    @Autowired
    private PingQuarterDBService pingQuarterDBService;

    @Override
    public List<PingHour> queryMonitorHour(String deviceId, Date startTime, Date endTime) {
        // Per-device lookups call queryResponseTimeByDevice at every level, with the same argument
        // order.
        return pingHourDBService.queryResponseTimeByDevice(deviceId,startTime,endTime);
    }

    @Override
    public List<PingDay> queryMonitorDay(String deviceId, Date startTime, Date endTime) {
        return pingDayDBService.queryResponseTimeByDevice(deviceId,startTime,endTime);
    }

    @Override
    public List<PingWeek> queryMonitorWeek(String deviceId, Date startTime, Date endTime) {
        return pingWeekDBService.queryResponseTimeByDevice(deviceId,startTime,endTime);
    }

    @Override
    public List<PingMonth> queryMonitorMonth(String deviceId, Date startTime, Date endTime) {
        return pingMonthDBService.queryResponseTimeByDevice(deviceId,startTime,endTime);
    }

    @Override
    public List<PingQuarter> queryMonitorQuarter(String deviceId, Date startTime, Date endTime) {
        return pingQuarterDBService.queryResponseTimeByDevice(deviceId,startTime,endTime);
    }

    @Override
    public void dropHourData() {
        // No bounds are passed; the DB service decides what the hour-level removal covers.
        pingHourDBService.dropData();
    }

    @Override
    public void dropDayData() {
        pingDayDBService.dropData();
    }

    @Override
    public void dropWeekData() {
        pingWeekDBService.dropData();
    }

    @Override
    public void dropMonthData() {
        pingMonthDBService.dropData();
    }

    @Override
    public void dropQuarterData() {
        pingQuarterDBService.dropData();
    }

    @Override
    public List<PingHour> queryResponseTimeTopN(List<String> deviceIds, Boolean isDescendingOrder, Date startTime, Date endTime,Integer topN) {
        // The hour DB service expects topN last, after the time range, while the day to quarter
        // services expect it second, right after the device ids. The interface methods all take
        // the same parameter order, so only the forwarding call differs.
        return pingHourDBService.queryResponseTimeTopN(deviceIds,isDescendingOrder,startTime,endTime,topN);
    }

    @Override
    public List<PingDay> queryDayResponseTimeTopN(List<String> deviceIds, Boolean isDescendingOrder, Date startTime, Date endTime,Integer topN) {
        // Both boxed arguments are forwarded without a null check, so a missing direction or count
        // reaches the DB service as null.
        return pingDayDBService.queryResponseTimeTopN(deviceIds,topN,isDescendingOrder,startTime,endTime);
    }

    @Override
    public List<PingWeek> queryWeekResponseTimeTopN(List<String> deviceIds, Boolean isDescendingOrder, Date startTime, Date endTime,Integer topN) {
        return pingWeekDBService.queryResponseTimeTopN(deviceIds,topN,isDescendingOrder,startTime,endTime);
    }

    @Override
    public List<PingMonth> queryMonthResponseTimeTopN(List<String> deviceIds, Boolean isDescendingOrder, Date startTime, Date endTime,Integer topN) {
        return pingMonthDBService.queryResponseTimeTopN(deviceIds,topN,isDescendingOrder,startTime,endTime);
    }

    @Override
    public List<PingQuarter> queryQuarterResponseTimeTopN(List<String> deviceIds, Boolean isDescendingOrder, Date startTime, Date endTime,Integer topN) {
        return pingQuarterDBService.queryResponseTimeTopN(deviceIds,topN,isDescendingOrder,startTime,endTime);
    }

    @Override
    public List<PingHour> queryHourResponseTimeTopN(List<String> deviceIds, Boolean isDescendingOrder, Date startTime, Date endTime, Integer topN) {
        // Hour-level top N through a second DB method, queryHourResponseTimeTopN, separate from
        // the one queryResponseTimeTopN uses. Both take the same argument order.
        return pingHourDBService.queryHourResponseTimeTopN(deviceIds,isDescendingOrder,startTime,endTime,topN);
    }
}
