/*
 * Read-and-purge layer for module temperature data kept at five aggregation levels: hour, day,
 * week, month and quarter. Each level has its own injected DB service. Every method picks the
 * service for its level, forwards the call unchanged and returns that service's result. The five
 * query methods share one shape: a device id plus a start and end time. The five drop methods take
 * no arguments, so any filtering, range rules or retention live in the DB services.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureDay;
import com.drarano.dview8.common.model.monitor.ModuleTemperatureHour;
import com.drarano.dview8.common.model.monitor.ModuleTemperatureMonth;
import com.drarano.dview8.common.model.monitor.ModuleTemperatureQuarter;
import com.drarano.dview8.common.model.monitor.ModuleTemperatureWeek;
import com.drarano.dview8.database.service.monitor.ModuleTemperatureDayDBService;
import com.drarano.dview8.database.service.monitor.ModuleTemperatureHourDBService;
import com.drarano.dview8.database.service.monitor.ModuleTemperatureMonthDBService;
import com.drarano.dview8.database.service.monitor.ModuleTemperatureQuarterDBService;
import com.drarano.dview8.database.service.monitor.ModuleTemperatureWeekDBService;
import com.drarano.dview8.webapi.service.monitor.ModuleTemperatureMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ModuleTemperatureMonitorServiceImpl implements ModuleTemperatureMonitorService {
    /**
     * Spring fills these five fields by type at startup, so a level with no matching bean makes
     * context startup fail rather than a later call.
     */
    @Autowired
    private ModuleTemperatureHourDBService moduleTemperatureHourDBService;
    @Autowired
    private ModuleTemperatureDayDBService moduleTemperatureDayDBService;
    @Autowired
    private ModuleTemperatureWeekDBService moduleTemperatureWeekDBService;
    @Autowired
    private ModuleTemperatureMonthDBService moduleTemperatureMonthDBService;
    @Autowired
    private ModuleTemperatureQuarterDBService moduleTemperatureQuarterDBService;

    @Override
    public List<ModuleTemperatureHour> queryMonitorHour(String deviceId, Date startTime, Date endTime) {
        // The device id and both times reach the DB service without checks, so a null or reversed
        // range is handled there.
        return moduleTemperatureHourDBService.queryByDeviceId(deviceId,startTime,endTime);
    }

    @Override
    public List<ModuleTemperatureDay> queryMonitorDay(String deviceId, Date startTime, Date endTime) {
        return moduleTemperatureDayDBService.queryByDeviceId(deviceId,startTime,endTime);
    }

    @Override
    public List<ModuleTemperatureWeek> queryMonitorWeek(String deviceId, Date startTime, Date endTime) {
        return moduleTemperatureWeekDBService.queryByDeviceId(deviceId,startTime,endTime);
    }

    @Override
    public List<ModuleTemperatureMonth> queryMonitorMonth(String deviceId, Date startTime, Date endTime) {
        return moduleTemperatureMonthDBService.queryByDeviceId(deviceId,startTime,endTime);
    }

    @Override
    public List<ModuleTemperatureQuarter> queryMonitorQuarter(String deviceId, Date startTime, Date endTime) {
        return moduleTemperatureQuarterDBService.queryByDeviceId(deviceId,startTime,endTime);
    }

    @Override
    public void dropHourData() {
        // dropData receives no device or time bound, so the DB service alone decides how much
        // hour-level data is removed.
        moduleTemperatureHourDBService.dropData();
    }

    @Override
    public void dropDayData() {
        moduleTemperatureDayDBService.dropData();
    }

    @Override
    public void dropWeekData() {
        moduleTemperatureWeekDBService.dropData();
    }

    @Override
    public void dropMonthData() {
        moduleTemperatureMonthDBService.dropData();
    }

    @Override
    public void dropQuarterData() {
        moduleTemperatureQuarterDBService.dropData();
    }
}
