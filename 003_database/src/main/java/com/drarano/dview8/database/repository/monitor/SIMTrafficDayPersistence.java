/*
 * Declares SIMTrafficDay storage on the shared repository. It adds removal by a Date, a void bulk
 * add, a migration cleanup, a per-device date-range query and removal by device ids returning a
 * long, the same operations as the month variant.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.SIMTrafficDay;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of SIMTrafficDay documents.
 */
public interface SIMTrafficDayPersistence extends DViewPersistenceRepository<SIMTrafficDay, String> {

	void removeByDate(Date beforeTime);

	void adds(List<SIMTrafficDay> traffic);

	void removeMigrationData();

	List<SIMTrafficDay> queryMonitor(String deviceId, Date startDate, Date endDate);

	long deleteByDeviceIds(List<String> deviceIds);
}
