/*
 * Declares storage for quarter-level memory utilization records keyed by String ids, parallel to
 * CPUUtiliQuarterPersistence: removal by date or by device ids, per-device time-span selects, bulk
 * insert and monitor queries.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.MemoryUtiliQuarter;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of MemoryUtiliQuarter documents.
 */
public interface MemoryUtiliQuarterPersistence extends DViewPersistenceRepository<MemoryUtiliQuarter, String> {

    void removeByDate(Date endDate);

    List<MemoryUtiliQuarter> selectMemoryByDeviceIdAndTime(String deviceId, Date startDate, Date endDate);

    List<MemoryUtiliQuarter> selectMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long deleteByDeviceIds(List<String> deviceIds);

    void removeMigrationData();

    void adds(List<MemoryUtiliQuarter> infoHWCPUQuarters);

    /**
     * Leaving out the fields varargs passes an empty array rather than null.
     */
    List<MemoryUtiliQuarter> queryMonitor(List<String> deviceIds, Date startTime, Date endTime, String... fields);

    /**
     * Named select rather than query as in the CPU repositories' queryMonitorTopN, but with the
     * same shape: device ids, a Date span and a boxed Integer limit, which may be null at the call
     * site.
     */
    List<MemoryUtiliQuarter> selectMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN);
}
