/*
 * Writes, deletes and reads ChassisSlot records through the injected ChassisSlotPersistence,
 * screening null or empty arguments before any call reaches it. Besides the per-device list
 * lookup, a single slot can be fetched by device id plus index, and migration data or the whole
 * data set can be dropped.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.ChassisSlot;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.ChassisSlotPersistence;
import com.drarano.dview8.database.service.monitor.ChassisSlotDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChassisSlotDBServiceImpl implements ChassisSlotDBService {

    @Autowired
    private ChassisSlotPersistence chassisSlotPersistence;

    @Override
    public ChassisSlot add(ChassisSlot slot) {
        // A null slot is returned unchanged instead of being inserted.
        if (slot == null) {
            return slot;
        }
        return chassisSlotPersistence.insert(slot);
    }

    @Override
    public List<ChassisSlot> adds(List<ChassisSlot> slots) {
        // An empty list is handed back as the same object without a batch insert.
        if (Utils.isEmpty(slots)) {
            return slots;
        }
        return chassisSlotPersistence.batchInsert(slots);
    }

    @Override
    public long removeByDeviceIds(List<String> devIds) {
        // An empty id list reports zero deleted rows and skips the persistence call.
        if (Utils.isEmpty(devIds)) {
            return 0;
        }
        return chassisSlotPersistence.deleteByDeviceIds(devIds);
    }

    @Override
    public List<ChassisSlot> queryByDeviceId(String devId) {
        // A blank devId gives null rather than an empty list, so callers must check for null.
        if (Utils.isEmpty(devId)) {
            return null;
        }
        return chassisSlotPersistence.selectByDeviceId(devId);
    }

    @Override
    public ChassisSlot queryByDeviceIdAndIndex(String devId, int index) {
        // Only devId is screened; index is passed unchecked, so any int, negative values included,
        // reaches the persistence lookup.
        if (Utils.isEmpty(devId)) {
            return null;
        }
        return chassisSlotPersistence.selectByDeviceIdAndIndex(devId, index);
    }

    @Override
    public void removeMigrationData() {
        chassisSlotPersistence.removeMigrationData();

    }

    @Override
    public void dropData() {
        chassisSlotPersistence.dropData();

    }

}
