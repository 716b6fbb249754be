/*
 * Declares SIMTrafficWeek storage on the shared repository: removal by a Date, a void bulk add, a
 * migration cleanup, a per-device query between two Dates, and removal by ids that returns a long.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.SIMTrafficWeek;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of SIMTrafficWeek documents.
 */
public interface SIMTrafficWeekPersistence extends DViewPersistenceRepository<SIMTrafficWeek, String> {

    void removeByDate(Date date);

    void adds(List<SIMTrafficWeek> list);

    void removeMigrationData();

    List<SIMTrafficWeek> queryMonitor(String deviceId, Date startDate, Date endDate);

    long deleteByDeviceIds(List<String> ids);
}
