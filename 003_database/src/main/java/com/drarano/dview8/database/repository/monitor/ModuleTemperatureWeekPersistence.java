/*
 * Declares storage for ModuleTemperatureWeek documents on top of the shared
 * DViewPersistenceRepository. It adds removal by a Date, a per-device query over a time window and
 * a migration cleanup, and none of these returns a count.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureWeek;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of ModuleTemperatureWeek documents.
 */
public interface ModuleTemperatureWeekPersistence extends DViewPersistenceRepository<ModuleTemperatureWeek, String> {

    void removeByDate(Date cycle);

    List<ModuleTemperatureWeek> queryByDeviceId(String deviceId, Date startTime, Date endTime);

    void removeMigrationData();
}
