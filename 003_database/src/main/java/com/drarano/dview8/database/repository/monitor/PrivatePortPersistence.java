/*
 * Declares PrivatePort storage on the shared repository. It adds removal by device ids, lookups by
 * one device, by one device plus an interface index, or by many devices, and a migration cleanup.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.PrivatePort;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of PrivatePort documents.
 */
public interface PrivatePortPersistence extends DViewPersistenceRepository<PrivatePort, String> {

    long deleteByDeviceIds(List<String> deviceIds);

    List<PrivatePort> queryByDeviceId(String deviceId);

    /**
     * ifIndex is a primitive int, so unlike the String device id it cannot be passed as null.
     */
    List<PrivatePort> queryByDeviceIdAndIfIndex(String deviceId, int ifIndex);

    void removeMigrationData();

    List<PrivatePort> queryByDeviceIds(List<String> deviceIds);
}
