/*
 * Declares batch insert, a per-device time-range query, removal by device ids and clean-up of
 * migration or all data for SIMTrafficWeek records.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.SIMTrafficWeek;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for SIMTrafficWeek records.
 */
public interface SIMTrafficWeekDBService {

    void adds(List<SIMTrafficWeek> simTrafficWeeks);

    void removeMigrationData();

    List<SIMTrafficWeek> queryMonitor(String deviceId, Date startTime, Date endTime);

    void dropData();

    long removeByDeviceIds(List<String> deviceIds);
}
