/*
 * Persists and reads ChassisPortLED records through the injected ChassisPortLEDPersistence,
 * guarding most entry points against null or empty arguments before delegating. Lookups come in
 * three shapes: by device id, by device id plus a card or interface index, and by one or many
 * device ids filtered by category OIDs. On a blank id the guarded lookups return different things:
 * the plain and index lookups return null, while the category-filtered ones return a new empty
 * list.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.ChassisPortLED;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.ChassisPortLEDPersistence;
import com.drarano.dview8.database.service.monitor.ChassisPortLEDDBService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChassisPortLEDDBServiceImpl implements ChassisPortLEDDBService {

    @Autowired
    private ChassisPortLEDPersistence chassisPortLEDPersistence;

    @Override
    public ChassisPortLED add(ChassisPortLED ledModoule) {
        // A null entry is returned unchanged and nothing is inserted.
        if (ledModoule == null) {
            return ledModoule;
        }
        return chassisPortLEDPersistence.insert(ledModoule);
    }

    @Override
    public List<ChassisPortLED> adds(List<ChassisPortLED> ledMoudles) {
        // An empty batch is handed back as the same list object, so the caller gets its own input
        // back.
        if (Utils.isEmpty(ledMoudles)) {
            return ledMoudles;
        }
        return chassisPortLEDPersistence.batchInsert(ledMoudles);
    }

    @Override
    public long removeByDeviceIds(List<String> devIds) {
        // There is nothing to delete, so zero rows are reported without a persistence call.
        if (Utils.isEmpty(devIds)) {
            return 0;
        }
        return chassisPortLEDPersistence.deleteByDeviceIds(devIds);
    }

    @Override
    public List<ChassisPortLED> queryByDeviceId(String devId) {
        if (Utils.isEmpty(devId)) {
            return null;
        }
        return chassisPortLEDPersistence.selectByDeviceId(devId);
    }

    @Override
    public List<ChassisPortLED> queryByDeviceIdAndCardIndex(String devId, int cardIndex) {
        // cardIndex is not range-checked here; any int, negative ones included, goes to the
        // persistence query.
        if (Utils.isEmpty(devId)) {
            return null;
        }
        return chassisPortLEDPersistence.selectByDeviceIdAndCardIndex(devId, cardIndex);
    }

    @Override
    public ChassisPortLED queryByDeviceIdAndIfIndex(String devId, int ifIndex) {
        // Returns a single record, unlike the card lookup, which returns a list; a blank devId
        // gives null.
        if (Utils.isEmpty(devId)) {
            return null;
        }
        return chassisPortLEDPersistence.selectByDeviceIdAndIfIndex(devId, ifIndex);
    }

    @Override
    public void removeMigrationData() {
        chassisPortLEDPersistence.removeMigrationData();
    }

    @Override
    public List<ChassisPortLED> queryByDeviceId(String deviceId, String... categoryOids) {
        // categoryOids is a varargs array forwarded as is, so a call that names no OIDs passes an
        // empty array to the persistence.
        if (Utils.isEmpty(deviceId)) {
            return new ArrayList<>();
        }
        return chassisPortLEDPersistence.queryByDeviceId(deviceId, categoryOids);

    }

    @Override
    public List<ChassisPortLED> queryByDeviceIds(List<String> deviceIds, String... categoryOids) {
        // An empty id list short-circuits to a new empty list, so callers can iterate the result
        // without a null check.
        if (Utils.isEmpty(deviceIds)) {
            return new ArrayList<>();
        }
        return chassisPortLEDPersistence.queryByDeviceIds(deviceIds, categoryOids);
    }

    @Override
    public void dropData() {
        chassisPortLEDPersistence.dropData();
    }

    @Override
    public List<ChassisPortLED> queryByDeviceIdAndCardIndexes(String devId, List<Integer> cardIndex) {
        // Unlike the other lookups, this one has no blank-id or empty-list guard, so devId and
        // cardIndex reach the persistence exactly as passed.
        return chassisPortLEDPersistence.queryByDeviceIdAndCardIndexes(devId, cardIndex);
    }

}
