/*
 * Declares quarter-level MemoryUtiliQuarter storage: per-device time-window queries, plain or
 * grouped by device and unit, and batch insertion. It also declares a multi-device query with
 * optional string filters, a top-N query, removal, migration cleanup and a whole-set drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.MemoryUtiliQuarter;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for MemoryUtiliQuarter records.
 */
public interface MemoryUtiliQuarterDBService {

    List<MemoryUtiliQuarter> queryMemoryByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<MemoryUtiliQuarter> queryMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void removeMigrationData();

    /**
     * Returns nothing, unlike the list-returning adds methods of other services.
     */
    void adds(List<MemoryUtiliQuarter> list);

    void dropData();

    /**
     * Takes a device list, a Date window and varargs strings; with no strings the varargs
     * parameter arrives as an empty array.
     */
    List<MemoryUtiliQuarter> queryMonitor(List<String> list, Date startTime, Date endTime, String... strings);

    /**
     * The topN count is a boxed Integer and may be null.
     */
    List<MemoryUtiliQuarter> selectMonitorTopN(List<String> chainId, Date startTime, Date endTime, Integer topN);
}
