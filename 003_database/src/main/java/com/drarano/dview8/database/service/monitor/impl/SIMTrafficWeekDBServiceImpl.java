/*
 * Spring service over SIMTrafficWeekPersistence for the weekly SIM traffic rows. Adds, migration
 * cleanup and drops delegate without checks. The monitor query and the delete by device ids guard
 * against empty input before reaching persistence.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.SIMTrafficWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.SIMTrafficWeekPersistence;
import com.drarano.dview8.database.service.monitor.SIMTrafficWeekDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SIMTrafficWeekDBServiceImpl implements SIMTrafficWeekDBService {

    @Autowired
    private SIMTrafficWeekPersistence simTrafficWeekPersistence;

    @Override
    public void adds(List<SIMTrafficWeek> simTrafficWeeks) {
        // No guard, so a null or empty list is passed on as is.
        simTrafficWeekPersistence.adds(simTrafficWeeks);
    }

    @Override
    public void removeMigrationData() {
        simTrafficWeekPersistence.removeMigrationData();
    }

    @Override
    public List<SIMTrafficWeek> queryMonitor(String deviceId, Date startTime, Date endTime) {
        // A null or empty deviceId returns null rather than an empty list.
        if (!Utils.isEmpty(deviceId)){
            return simTrafficWeekPersistence.queryMonitor(deviceId,startTime,endTime);
        }
        return null;
    }

    @Override
    public void dropData() {
        simTrafficWeekPersistence.dropData();
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // Empty id lists return zero without a delete query.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return simTrafficWeekPersistence.deleteByDeviceIds(deviceIds);
    }
}
