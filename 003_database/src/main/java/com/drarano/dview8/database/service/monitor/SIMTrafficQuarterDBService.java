/*
 * Declares batch insert, a per-device time-range query, removal by device ids and clean-up of
 * migration or all stored data for SIMTrafficQuarter records.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.SIMTrafficQuarter;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for SIMTrafficQuarter records.
 */
public interface SIMTrafficQuarterDBService {

    void adds(List<SIMTrafficQuarter> simTrafficQuarters);

    void removeMigrationData();

    List<SIMTrafficQuarter> queryMonitor(String deviceId, Date startTime, Date endTime);

    void dropData();

    long removeByDeviceIds(List<String> deviceIds);
}
