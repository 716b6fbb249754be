/*
 * Declares quarter-level FanQuarter queries by device and Date window, grouped by device and unit
 * or filtered by unit ids. It also declares a quarter top-N query, removal by device ids and a
 * whole-set drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.FanQuarter;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for FanQuarter records.
 */
public interface FanQuarterDBService {

    List<FanQuarter> queryFanByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<FanQuarter> queryFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void dropData();

    /**
     * Multi-device overload with optional unit ids; the List first parameter tells it apart from
     * the single-device query.
     */
    List<FanQuarter> queryFanByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... unitIds);

    /**
     * The limit is a boxed Integer, so null is accepted at the call site.
     */
    List<FanQuarter> queryQuarterMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit);
}
