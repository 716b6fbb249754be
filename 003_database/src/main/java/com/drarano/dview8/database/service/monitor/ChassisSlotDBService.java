/*
 * Declares insertion, lookup, removal, migration cleanup and dropping of ChassisSlot records, with
 * lookups by device id alone or by device id and slot index.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.ChassisSlot;

import java.util.List;

/**
 * Storage operations for ChassisSlot records.
 */
public interface ChassisSlotDBService {

    ChassisSlot add(ChassisSlot slot);

    List<ChassisSlot> adds(List<ChassisSlot> slots);

    long removeByDeviceIds(List<String> devIds);

    List<ChassisSlot> queryByDeviceId(String devId);

    /**
     * Returns one ChassisSlot, not a list, for a device id and index pair.
     */
    ChassisSlot queryByDeviceIdAndIndex(String devId, int index);

    void removeMigrationData();

    void dropData();
}
