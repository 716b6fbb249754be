/*
 * Declares storage for quarter-level module temperature records keyed by String ids, with the same
 * three methods as the daily and monthly repositories: removal by a cycle Date, a per-device query
 * over a start and end Date, and removeMigrationData.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureQuarter;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of ModuleTemperatureQuarter documents.
 */
public interface ModuleTemperatureQuarterPersistence extends DViewPersistenceRepository<ModuleTemperatureQuarter, String> {

	void removeByDate(Date cycle);

	List<ModuleTemperatureQuarter> queryByDeviceId(String deviceId, Date startTime, Date endTime);

	void removeMigrationData();
}
