/*
 * Declares storage calls for TemperatureQuarter records: batch insert, removal and clean-up,
 * time-window queries for one device or several, a query grouped by device and unit id, and a
 * top-N query.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.TemperatureQuarter;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for TemperatureQuarter records.
 */
public interface TemperatureQuarterDBService {

    List<TemperatureQuarter> queryTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<TemperatureQuarter> queryTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void adds(List<TemperatureQuarter> temperatureQuarters);

    void removeMigrationData();

    void dropData();

    /**
     * The list overload also takes projection fields, unlike the single-device overload.
     */
    List<TemperatureQuarter> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... projectionFields);

    List<TemperatureQuarter> queryQuarterMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN);
}
