/*
 * Declares PowerHour storage on the shared repository: removal by a list of device ids that
 * returns a long, a selection for one device over a start and end Date, and a migration cleanup.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.PowerHour;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of PowerHour documents.
 */
public interface PowerHourPersistence extends DViewPersistenceRepository<PowerHour, String> {

    long deleteByDeviceIds(List<String> deviceIds);

    List<PowerHour> selectLastPowerGroupDeviceIdAndUnitId(String deviceId, Date startDate, Date endDate);

    void removeMigrationData();
}
