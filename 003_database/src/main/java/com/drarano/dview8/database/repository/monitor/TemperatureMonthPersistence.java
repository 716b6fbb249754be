/*
 * Declares TemperatureMonth storage on the shared repository. It adds removal by Date and by
 * device ids, a void bulk add, a migration cleanup, two per-device selections between a start and
 * end Date, a multi-device range query and a top-N query.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.TemperatureMonth;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of TemperatureMonth documents.
 */
public interface TemperatureMonthPersistence extends DViewPersistenceRepository<TemperatureMonth, String> {

    void removeByDate(Date date);

    List<TemperatureMonth> selectTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<TemperatureMonth> selectTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long deleteByDeviceIds(List<String> deviceIds);

    void adds(List<TemperatureMonth> entries);

    void removeMigrationData();

    /**
     * The varargs are named sortParams here but fields in the day and week variants, and the
     * signature alone does not fix what the strings mean.
     */
    List<TemperatureMonth> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... sortParams);

    List<TemperatureMonth> queryMonthMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN);
}
