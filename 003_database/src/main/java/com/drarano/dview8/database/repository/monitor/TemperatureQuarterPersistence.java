/*
 * Declares TemperatureQuarter storage on the shared repository. It has the same operations as the
 * day, week and month variants: removal by Date and by device ids, a void bulk add, a migration
 * cleanup, per-device range selections, a multi-device range query and a top-N query.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.TemperatureQuarter;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of TemperatureQuarter documents.
 */
public interface TemperatureQuarterPersistence extends DViewPersistenceRepository<TemperatureQuarter, String> {

    void removeByDate(Date date);

    List<TemperatureQuarter> selectTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<TemperatureQuarter> selectTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long deleteByDeviceIds(List<String> deviceIds);

    void adds(List<TemperatureQuarter> entries);

    void removeMigrationData();

    /**
     * The trailing String varargs may be omitted, and the implementation then receives an empty
     * array.
     */
    List<TemperatureQuarter> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... sortParams);

    List<TemperatureQuarter> queryQuarterMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN);
}
