/*
 * Declares how daily CPU utilization records are stored, keyed by String ids, on top of the
 * operations inherited from DViewPersistenceRepository. Its queries take one device id or a list
 * of them plus a start and end Date. selectCpuWeekByDeviceIdsAndCreateTime returns CPUUtiliWeek,
 * the element type that CPUUtiliWeekPersistence stores.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.CPUUtiliDay;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of CPUUtiliDay documents.
 */
public interface CPUUtiliDayPersistence extends DViewPersistenceRepository<CPUUtiliDay, String> {

    void removeByDate(Date date);

    List<CPUUtiliDay> selectCpuByDeviceIdAndTime(String id, Date startTime, Date endTime);

    /**
     * The fields argument is varargs, so a caller may leave it out, and Java then passes an empty
     * array rather than null.
     */
    List<CPUUtiliDay> selectCpuGroupDeviceIdAndUnitId(String id, Date startTime, Date endTime, String... fields);

    long deleteByDeviceIds(List<String> deviceIds);

    void adds(List<CPUUtiliDay> cpuUtiliDays);

    void removeMigrationData();

    List<CPUUtiliDay> queryMonitor(List<String> deviceId, Date startTime, Date endTime, String... fields);

    List<CPUUtiliDay> queryMonitorTopN(List<String> deviceId, Date startTime, Date endTime, Integer topN);

    List<CPUUtiliWeek> selectCpuWeekByDeviceIdsAndCreateTime(List<String> cpuIds, Date startTime, Date endTime);
}
