/*
 * Declares week-level FanWeek queries by device and Date window, grouped by device and unit or
 * filtered by unit ids. It also declares a week top-N query, removal by device ids and a whole-set
 * drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.FanWeek;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for FanWeek records.
 */
public interface FanWeekDBService {

    List<FanWeek> queryFanByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<FanWeek> queryFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void dropData();

    /**
     * Multi-device overload; unit ids are varargs and become an empty array when none are given.
     */
    List<FanWeek> queryFanByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... unitIds);

    /**
     * Takes a boxed Integer limit that may be null.
     */
    List<FanWeek> queryWeekMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit);
}
