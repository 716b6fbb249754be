/*
 * Declares TemperatureWeek storage on the shared repository. It adds removal by Date and by device
 * ids, a void bulk add, a migration cleanup, two per-device range selections, a multi-device range
 * query with optional field names and a top-N query.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.TemperatureWeek;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of TemperatureWeek documents.
 */
public interface TemperatureWeekPersistence extends DViewPersistenceRepository<TemperatureWeek, String> {

    void removeByDate(Date date);

    List<TemperatureWeek> selectTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<TemperatureWeek> selectTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long deleteByDeviceIds(List<String> deviceIds);

    void adds(List<TemperatureWeek> temperatureWeeks);

    void removeMigrationData();

    List<TemperatureWeek> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... fields);

    /**
     * The count is named limit here and top or topN in the sibling repositories, and it is a boxed
     * Integer that may be passed as null.
     */
    List<TemperatureWeek> queryWeekMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit);
}
