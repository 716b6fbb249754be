/*
 * Declares day-level FanDay queries by device and Date window, grouped by device and unit or
 * filtered by unit ids. It also declares a top-N query, removal by device ids and a whole-set
 * drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.FanDay;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for FanDay records.
 */
public interface FanDayDBService {

    List<FanDay> queryFanByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<FanDay> queryFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void dropData();

    /**
     * Overloads the single-device query with a device id list and optional unit ids; the List
     * first parameter keeps the two overloads apart.
     */
    List<FanDay> queryFanByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... unitIds);

    /**
     * The limit is a boxed Integer here, while the FanHour top-N query takes no limit.
     */
    List<FanDay> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit);
}
