/*
 * Declares month-level FanMonth queries by device and Date window, grouped by device and unit or
 * filtered by unit ids. It also declares a month top-N query, removal by device ids and a
 * whole-set drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.FanMonth;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for FanMonth records.
 */
public interface FanMonthDBService {

    List<FanMonth> queryFanByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<FanMonth> queryFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void dropData();

    /**
     * Multi-device overload; omitting unit ids passes an empty varargs array, and the List first
     * parameter separates it from the single-device form.
     */
    List<FanMonth> queryFanByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... unitIds);

    /**
     * Takes a boxed Integer limit that may be null.
     */
    List<FanMonth> queryMonthMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit);
}
