/*
 * Declares how quarter-level CPU utilization records are stored, keyed by String ids. Unlike the
 * day, week and month repositories, it has no method that returns another period's type, so it
 * ends the chain of CPU period types in these signatures.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of CPUUtiliQuarter documents.
 */
public interface CPUUtiliQuarterPersistence extends DViewPersistenceRepository<CPUUtiliQuarter, String> {

    void removeByDate(Date createTime);

    List<CPUUtiliQuarter> selectCpuByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<CPUUtiliQuarter> selectCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long deleteByDeviceIds(List<String> deviceIds);

    void removeMigrationData();

    void adds(List<CPUUtiliQuarter> list);

    List<CPUUtiliQuarter> queryMonitor(List<String> deviceIds, Date startTime, Date endTime, String... fields);

    /**
     * rowNum is a boxed Integer, so null is a legal argument at the call site.
     */
    List<CPUUtiliQuarter> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer rowNum);
}
