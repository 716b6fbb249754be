/*
 * Forwards monthly temperature rows to TemperatureMonthPersistence for reads, batch inserts,
 * deletes and clean-up. Only removeByDeviceIds screens its input. Every other method hands its
 * arguments to the repository unchanged and returns its result as is.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.TemperatureMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.TemperatureMonthPersistence;
import com.drarano.dview8.database.service.monitor.TemperatureMonthDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TemperatureMonthDBServiceImpl implements TemperatureMonthDBService {

    @Autowired
    private TemperatureMonthPersistence temperatureMonthPersistence;

    @Override
    public List<TemperatureMonth> queryTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // No check on deviceId, so an empty or null id reaches the repository as given; the hourly
        // service returns null for that case instead.
        return temperatureMonthPersistence.selectTemperatureByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<TemperatureMonth> queryTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        return temperatureMonthPersistence.selectTemperatureGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty id list returns 0 and skips deleteByDeviceIds entirely.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return temperatureMonthPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void adds(List<TemperatureMonth> temperatureMonths) {
        // Returns nothing, and an empty or null list is forwarded unchecked.
        temperatureMonthPersistence.adds(temperatureMonths);
    }

    @Override
    public void removeMigrationData() {
        // What is removed is decided wholly by the repository; no argument narrows it.
        temperatureMonthPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        temperatureMonthPersistence.dropData();
    }

    @Override
    public List<TemperatureMonth> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime,
            String... projectionFields) {
        // The id list, time range and projectionFields all pass through without any emptiness
        // check.
        return temperatureMonthPersistence.queryTemperatureByDeviceIdAndTime(deviceIds, startTime, endTime, projectionFields);
    }

    @Override
    public List<TemperatureMonth> queryMonthMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
        // topN, the time range and the id list go through unchecked, so a null topN reaches
        // queryMonthMonitorTopN as null.
        return temperatureMonthPersistence.queryMonthMonitorTopN(deviceIds, startTime, endTime, topN);
    }
}
