/*
 * Writes, deletes and reads ChassisPower records via the injected ChassisPowerPersistence. It
 * returns early on null or empty arguments and otherwise passes them straight through, and it also
 * exposes the persistence's migration-data removal and full data drop.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.ChassisPower;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.ChassisPowerPersistence;
import com.drarano.dview8.database.service.monitor.ChassisPowerDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChassisPowerDBServiceImpl implements ChassisPowerDBService {

    @Autowired
    private ChassisPowerPersistence chassisPowerPersistence;

    @Override
    public ChassisPower add(ChassisPower power) {
        // A null power record is returned as is and nothing is inserted.
        if (power == null) {
            return power;
        }
        return chassisPowerPersistence.insert(power);
    }

    @Override
    public List<ChassisPower> adds(List<ChassisPower> powers) {
        // An empty list comes back as the same object, with no batch call.
        if (Utils.isEmpty(powers)) {
            return powers;
        }
        return chassisPowerPersistence.batchInsert(powers);
    }

    @Override
    public long removeByDeviceIds(List<String> devIds) {
        // Zero is reported for an empty id list, so callers can treat the result as a removed-row
        // count in both cases.
        if (Utils.isEmpty(devIds)) {
            return 0;
        }
        return chassisPowerPersistence.deleteByDeviceIds(devIds);
    }

    @Override
    public List<ChassisPower> queryByDeviceId(String devId) {
        // A blank device id returns null, not an empty list.
        if (Utils.isEmpty(devId)) {
            return null;
        }
        return chassisPowerPersistence.selectByDeviceId(devId);
    }

    @Override
    public void removeMigrationData() {
        chassisPowerPersistence.removeMigrationData();

    }

    @Override
    public void dropData() {
        chassisPowerPersistence.dropData();

    }

}
