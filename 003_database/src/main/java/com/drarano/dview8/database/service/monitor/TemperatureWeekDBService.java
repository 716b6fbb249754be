/*
 * Declares storage calls for TemperatureWeek records: batch insert, removal and clean-up,
 * time-window queries for one device or several, a query grouped by device and unit id, and a
 * top-N query.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.TemperatureWeek;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for TemperatureWeek records.
 */
public interface TemperatureWeekDBService {

    List<TemperatureWeek> queryTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<TemperatureWeek> queryTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void adds(List<TemperatureWeek> temperatureWeeks);

    void removeMigrationData();

    void dropData();

    /**
     * The list overload also takes projection fields, unlike the single-device one.
     */
    List<TemperatureWeek> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... projectionFields);

    List<TemperatureWeek> queryWeekMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN);
}
