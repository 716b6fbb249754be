/*
 * Holds hour-level CPU records with single and batch add, newest-record lookups, monitor and top-N
 * queries over device lists, and the data merge step.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for CPUUtiliHour records.
 */
public interface CPUUtiliHourDBService {

    CPUUtiliHour add(CPUUtiliHour cpu);

    List<CPUUtiliHour> adds(List<CPUUtiliHour> cpus);

    List<CPUUtiliHour> queryCpuByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<CPUUtiliHour> queryCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    CPUUtiliHour queryNewestCPUByDeviceId(String deviceId);

    List<CPUUtiliHour> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    /**
     * Overloads queryNewestCPUByDeviceId with a Long limit and returns a list instead of one
     * record.
     */
    List<CPUUtiliHour> queryNewestCPUByDeviceId(String deviceId, Long limit);

    void removeMigrationData();

    List<CPUUtiliHour> queryNewestCPUByDeviceIds(List<String> deviceIds);

    List<CPUUtiliHour> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime, String... keys);

    void dropData();

    /**
     * Takes an Integer topN, unlike queryMonitorTopN in this interface.
     */
    List<CPUUtiliHour> queryHourMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN);

    /**
     * The only merge entry among the CPU stores shown; it takes a DataMergeEnum tier, four Dates
     * and a device id list.
     */
    void handleDataMerge(DataMergeEnum dataMergeEnum, Date beginTime, Date endTime, Date obtainTime, Date mergeTime, List<String> deviceIds);
}
