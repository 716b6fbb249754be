/*
 * Declares the storage contract for CPUUtiliHour records, addressed by a device id string and
 * bounded by start and end Date values. It covers single and batch inserts, per-device and
 * per-unit reads, newest-record lookups and top-N lists. Records can be removed by date, by device
 * ids or all at once. No implementation or call order is fixed here.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.CPUUtiliHour;

import java.util.Date;
import java.util.List;

public interface CPUUtiliHourPersistence {
    void removeByDate(Date curLatestDate);

    CPUUtiliHour insert(CPUUtiliHour CPUUtili);

    List<CPUUtiliHour> batchInsert(List<CPUUtiliHour> CPUUtiliList);

    List<CPUUtiliHour> selectCpuByDeviceIdAndTime(String deviceUuid, Date startTime, Date endTime);

    List<CPUUtiliHour> selectCpuGroupDeviceIdAndUnitId(String deviceUuid, Date startTime, Date endTime, String... unitIds);

    /**
     * Overloaded below with a Long limit; that version returns a list rather than one record.
     */
    CPUUtiliHour selectNewestCPUByDeviceId(String deviceUuid, String... unitIds);

    List<CPUUtiliHour> selectMonitorTopN(List<String> devIds, Date startTime, Date endTime);

    long deleteByDeviceIds(List<String> deviceIds);

    List<CPUUtiliHour> selectNewestCPUByDeviceId(String deviceUuid, Long limit);

    void removeMigrationData();

    List<CPUUtiliHour> queryNewestCPUByDeviceIds(List<String> devIds);

    List<CPUUtiliHour> queryMonitor(List<String> devIds, Date startTime, Date endTime, String... unitIds);

    void dropData();
    
    List<CPUUtiliHour> queryHourMonitorTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	<T, N> void dataMerge(Date mergeDate, Date maxMergeDateTo, Date minMergeDateFrom, Date modifyDate, Class<T> tSourceClass, Class<N> targetClass);
}
