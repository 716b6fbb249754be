/*
 * Declares insertion, lookup by one or many device ids or by device and interface index, removal
 * by device ids, migration cleanup and a whole-set drop for PrivatePort records.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.PrivatePort;

import java.util.List;

/**
 * Storage operations for PrivatePort records.
 */
public interface PrivatePortDBService {

    PrivatePort add(PrivatePort privatePort);

    List<PrivatePort> adds(List<PrivatePort> privatePortList);

    long removeByDeviceIds(List<String> deviceIds);

    List<PrivatePort> queryByDeviceId(String deviceId);

    /**
     * Returns a list even for one device and interface index pair, unlike the single-result
     * ChassisPortLED lookup.
     */
    List<PrivatePort> queryByDeviceIdAndIfIndex(String deviceId, int ifIndex);

    void removeMigrationData();

    void dropData();

    /**
     * Takes a device id list and has no varargs overload, so one call covers the whole list.
     */
    List<PrivatePort> queryByDeviceIds(List<String> deviceIds);
}
