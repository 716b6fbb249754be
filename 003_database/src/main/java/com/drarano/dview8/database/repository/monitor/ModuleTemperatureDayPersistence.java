/*
 * Declares storage for daily module temperature records keyed by String ids. It adds removal by a
 * cycle Date, a per-device query over a start and end Date, and removeMigrationData.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureDay;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of ModuleTemperatureDay documents.
 */
public interface ModuleTemperatureDayPersistence extends DViewPersistenceRepository<ModuleTemperatureDay, String> {

	void removeByDate(Date cycle);

	List<ModuleTemperatureDay> queryByDeviceId(String deviceId, Date startTime, Date endTime);

	void removeMigrationData();
}
