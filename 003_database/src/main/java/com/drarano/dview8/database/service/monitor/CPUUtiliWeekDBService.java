/*
 * Holds week-level CPU records, with the same eight operations as the day, month and quarter
 * stores.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for CPUUtiliWeek records.
 */
public interface CPUUtiliWeekDBService {

    List<CPUUtiliWeek> queryCpuByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<CPUUtiliWeek> queryCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    /**
     * Removal by device ids returns a long, while adds returns nothing.
     */
    long removeByDeviceIds(List<String> deviceIds);

    void adds(List<CPUUtiliWeek> cpuUtiliWeeks);

    void removeMigrationData();

    List<CPUUtiliWeek> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime, String... keys);

    void dropData();

    List<CPUUtiliWeek> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN);
}
