/*
 * Declares storage calls for TemperatureMonth records: batch insert, removal and clean-up,
 * time-window queries for one device or several, a query grouped by device and unit id, and a
 * top-N query.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.TemperatureMonth;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for TemperatureMonth records.
 */
public interface TemperatureMonthDBService {

    List<TemperatureMonth> queryTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<TemperatureMonth> queryTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void adds(List<TemperatureMonth> temperatureMonths);

    void removeMigrationData();

    void dropData();

    /**
     * The list overload also takes projection fields, unlike the single-device one.
     */
    List<TemperatureMonth> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... projectionFields);

    List<TemperatureMonth> queryMonthMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN);
}
