/*
 * Query and purge layer for SIM traffic data at hour, day, week, month and quarter levels. Each
 * query method passes a device id and time range to its level's DB service and returns that
 * service's list. Each drop method clears one level. No state is shared beyond the injected
 * services.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.SIMTrafficDay;
import com.drarano.dview8.common.model.monitor.SIMTrafficHour;
import com.drarano.dview8.common.model.monitor.SIMTrafficMonth;
import com.drarano.dview8.common.model.monitor.SIMTrafficQuarter;
import com.drarano.dview8.common.model.monitor.SIMTrafficWeek;
import com.drarano.dview8.database.service.monitor.SIMTrafficDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficDayDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficMonthDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficQuarterDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficWeekDBService;
import com.drarano.dview8.webapi.service.monitor.SIMTrafficMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SIMTrafficMonitorServiceImpl implements SIMTrafficMonitorService {
    /**
     * The hour level is served by SIMTrafficDBService, which has no level in its name; both the
     * hour query and the hour drop go through it.
     */
    @Autowired
    private SIMTrafficDBService simTrafficDBService;
    @Autowired
    private SIMTrafficDayDBService simTrafficDayDBService;
    @Autowired
    private SIMTrafficWeekDBService simTrafficWeekDBService;
    @Autowired
    private SIMTrafficMonthDBService simTrafficMonthDBService;
    @Autowired
    private SIMTrafficQuarterDBService simTrafficQuarterDBService;

    @Override
    public List<SIMTrafficHour> queryMonitorHour(String deviceId, Date startTime, Date endTime) {
        // Arguments are forwarded without checks, so any validation of the device id and range
        // happens in the DB service.
        return simTrafficDBService.queryMonitor(deviceId,startTime,endTime);
    }

    @Override
    public List<SIMTrafficDay> queryMonitorDay(String deviceId, Date startTime, Date endTime) {
        return simTrafficDayDBService.queryMonitor(deviceId,startTime,endTime);
    }

    @Override
    public List<SIMTrafficWeek> queryMonitorWeek(String deviceId, Date startTime, Date endTime) {
        return simTrafficWeekDBService.queryMonitor(deviceId,startTime,endTime);
    }

    @Override
    public List<SIMTrafficMonth> queryMonitorMonth(String deviceId, Date startTime, Date endTime) {
        return simTrafficMonthDBService.queryMonitor(deviceId,startTime,endTime);
    }

    @Override
    public List<SIMTrafficQuarter> queryMonitorQuarter(String deviceId, Date startTime, Date endTime) {
        return simTrafficQuarterDBService.queryMonitor(deviceId,startTime,endTime);
    }

    @Override
    public void dropHourData() {
        // No bounds are given; the DB service sets the extent of the removal.
        simTrafficDBService.dropData();
    }

    @Override
    public void dropDayData() {
        simTrafficDayDBService.dropData();
    }

    @Override
    public void dropWeekData() {
        simTrafficWeekDBService.dropData();
    }

    @Override
    public void dropMonthData() {
        simTrafficMonthDBService.dropData();
    }

    @Override
    public void dropQuarterData() {
        simTrafficQuarterDBService.dropData();
    }
}
