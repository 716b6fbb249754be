/*
 * Declares storage calls for TemperatureDay records: batch insert, removal and clean-up,
 * time-window queries for one device or several, a query grouped by device and unit id, and a
 * top-N query.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.TemperatureDay;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for TemperatureDay records.
 */
public interface TemperatureDayDBService {

    List<TemperatureDay> queryTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<TemperatureDay> queryTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void adds(List<TemperatureDay> temperatureDays);

    void removeMigrationData();

    void dropData();

    /**
     * The list overload also takes projection fields, unlike the single-device one.
     */
    List<TemperatureDay> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... projectionFields);

    List<TemperatureDay> queryDayMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN);
}
