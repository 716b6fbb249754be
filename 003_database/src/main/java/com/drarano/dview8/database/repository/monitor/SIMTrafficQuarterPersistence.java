/*
 * Declares SIMTrafficQuarter storage on the shared repository, with the same operations as the
 * day, week and month variants. These are removal by a Date, a migration cleanup, a void bulk add,
 * a per-device date-range query and removal by ids returning a long.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.SIMTrafficQuarter;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of SIMTrafficQuarter documents.
 */
public interface SIMTrafficQuarterPersistence extends DViewPersistenceRepository<SIMTrafficQuarter, String> {

    void removeByDate(Date date);

    void removeMigrationData();

    void adds(List<SIMTrafficQuarter> simTrafficQuarterList);

    List<SIMTrafficQuarter> queryMonitor(String deviceId, Date startDate, Date endDate);

    long deleteByDeviceIds(List<String> ids);
}
