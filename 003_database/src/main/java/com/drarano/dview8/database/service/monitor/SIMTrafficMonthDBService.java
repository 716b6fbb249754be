/*
 * Declares batch insert, a per-device time-range query, removal by device ids and clean-up of
 * migration or all stored data for SIMTrafficMonth records.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.SIMTrafficMonth;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for SIMTrafficMonth records.
 */
public interface SIMTrafficMonthDBService {

    void adds(List<SIMTrafficMonth> simTrafficMonths);

    void removeMigrationData();

    List<SIMTrafficMonth> queryMonitor(String deviceId, Date startTime, Date endTime);

    void dropData();

    long removeByDeviceIds(List<String> deviceIds);
}
