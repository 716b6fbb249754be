/*
 * Declares storage for hourly module temperature records keyed by String ids, with removal by a
 * cycle Date, lookups and deletes for one device or many, and a per-device time-span query.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureHour;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of ModuleTemperatureHour documents.
 */
public interface ModuleTemperatureHourPersistence extends DViewPersistenceRepository<ModuleTemperatureHour, String> {

    void removeByDate(Date cycle);

    /**
     * Returns one record for a device, unlike queryByDeviceId, which returns a list bounded by a
     * start and end Date.
     */
    ModuleTemperatureHour selectByDeviceId(String deviceId);

    List<ModuleTemperatureHour> selectByDeviceIds(List<String> deviceIds);

    /**
     * Deletes for a single device id and returns a long, while deleteByDeviceIds covers a list.
     */
    long deleteByDeviceId(String deviceId);

    long deleteByDeviceIds(List<String> deviceIds);

    List<ModuleTemperatureHour> queryByDeviceId(String deviceId, Date startTime, Date endTime);

    void removeMigrationData();
}
