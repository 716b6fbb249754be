/*
 * Spring service over SIMTrafficQuarterPersistence, the coarsest table in the SIM traffic roll-up
 * chain. Writes, migration cleanup and drops delegate directly. Reads and deletes keyed by device
 * return early when no device id is given.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.SIMTrafficQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.SIMTrafficQuarterPersistence;
import com.drarano.dview8.database.service.monitor.SIMTrafficQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SIMTrafficQuarterDBServiceImpl implements SIMTrafficQuarterDBService {

    @Autowired
    private SIMTrafficQuarterPersistence simTrafficQuarterPersistence;

    @Override
    public void adds(List<SIMTrafficQuarter> simTrafficQuarters) {
        // The list is forwarded without an emptiness check, so null or empty input reaches
        // persistence.
        simTrafficQuarterPersistence.adds(simTrafficQuarters);
    }

    @Override
    public void removeMigrationData() {
        simTrafficQuarterPersistence.removeMigrationData();
    }

    @Override
    public List<SIMTrafficQuarter> queryMonitor(String deviceId, Date startTime, Date endTime) {
        // An empty deviceId yields null; callers must null-check before iterating.
        if (!Utils.isEmpty(deviceId)){
            return simTrafficQuarterPersistence.queryMonitor(deviceId,startTime,endTime);
        }
        return null;
    }

    @Override
    public void dropData() {
        simTrafficQuarterPersistence.dropData();
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // No ids means no delete call, and zero is returned as the removed count.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return simTrafficQuarterPersistence.deleteByDeviceIds(deviceIds);
    }
}
