/*
 * Declares batch insert, a per-device time-range query, removal by device ids and clean-up of
 * migration or all data for SIMTrafficDay records.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.SIMTrafficDay;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for SIMTrafficDay records.
 */
public interface SIMTrafficDayDBService {

    void adds(List<SIMTrafficDay> simTrafficDays);

    void removeMigrationData();

    List<SIMTrafficDay> queryMonitor(String deviceId, Date startTime, Date endTime);

    void dropData();

    long removeByDeviceIds(List<String> deviceIds);
}
