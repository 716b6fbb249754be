/*
 * Declares storage for monthly module temperature records keyed by String ids, with the same three
 * methods as the daily and quarter repositories: removal by a cycle Date, a per-device query over
 * a start and end Date, and removeMigrationData.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureMonth;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of ModuleTemperatureMonth documents.
 */
public interface ModuleTemperatureMonthPersistence extends DViewPersistenceRepository<ModuleTemperatureMonth, String> {

	void removeByDate(Date cycle);

	List<ModuleTemperatureMonth> queryByDeviceId(String deviceId, Date startTime, Date endTime);

	void removeMigrationData();
}
