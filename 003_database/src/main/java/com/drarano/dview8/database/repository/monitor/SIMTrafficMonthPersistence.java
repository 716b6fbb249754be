/*
 * Declares SIMTrafficMonth storage on the shared repository: removal by a Date, a migration
 * cleanup, a void bulk add, a per-device query over a start and end Date, and removal by device
 * ids returning a long.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.SIMTrafficMonth;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of SIMTrafficMonth documents.
 */
public interface SIMTrafficMonthPersistence extends DViewPersistenceRepository<SIMTrafficMonth, String> {

	void removeByDate(Date beforeTime);

	void removeMigrationData();

	void adds(List<SIMTrafficMonth> traffic);

	List<SIMTrafficMonth> queryMonitor(String deviceId, Date startDate, Date endDate);

	long deleteByDeviceIds(List<String> deviceIds);
}
