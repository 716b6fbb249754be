/*
 * Declares how monthly CPU utilization records are stored, keyed by String ids. It has the same
 * removal, selection, bulk insert and monitor query methods as the daily and weekly repositories.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of CPUUtiliMonth documents.
 */
public interface CPUUtiliMonthPersistence extends DViewPersistenceRepository<CPUUtiliMonth, String> {

    void removeByDate(Date createTime);

    List<CPUUtiliMonth> selectCpuByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<CPUUtiliMonth> selectCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long deleteByDeviceIds(List<String> deviceIds);

    void adds(List<CPUUtiliMonth> list);

    void removeMigrationData();

    /**
     * As with the other period repositories, fields is varargs, and leaving it out passes an empty
     * array, not null.
     */
    List<CPUUtiliMonth> queryMonitor(List<String> deviceIds, Date startTime, Date endTime, String... fields);

    List<CPUUtiliMonth> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer rowNum);

    /**
     * Returns CPUUtiliQuarter objects for the given devices and time span, which is the element
     * type CPUUtiliQuarterPersistence.adds accepts, so the result can go straight to that
     * repository.
     */
    List<CPUUtiliQuarter> selectMonthWeekByDeviceIdsAndCreateTime(List<String> deviceIds, Date startTime, Date endTime);
}
