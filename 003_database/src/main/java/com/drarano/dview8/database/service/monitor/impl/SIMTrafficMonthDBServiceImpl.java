/*
 * Spring service over SIMTrafficMonthPersistence for the monthly SIM traffic rows. Inserts,
 * migration cleanup and data drops are passed straight through. The monitor query and the delete
 * by device ids return early on empty input.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.SIMTrafficMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.SIMTrafficMonthPersistence;
import com.drarano.dview8.database.service.monitor.SIMTrafficMonthDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SIMTrafficMonthDBServiceImpl implements SIMTrafficMonthDBService {

    @Autowired
    private SIMTrafficMonthPersistence simTrafficMonthPersistence;

    @Override
    public void adds(List<SIMTrafficMonth> simTrafficMonths) {
        // No null or empty check; the list is handed to persistence unchanged.
        simTrafficMonthPersistence.adds(simTrafficMonths);
    }

    @Override
    public void removeMigrationData() {
        simTrafficMonthPersistence.removeMigrationData();
    }

    @Override
    public List<SIMTrafficMonth> queryMonitor(String deviceId, Date startTime, Date endTime) {
        // Only a non-empty deviceId is queried; otherwise the method returns null, not an empty
        // list.
        if (!Utils.isEmpty(deviceId)){
            return simTrafficMonthPersistence.queryMonitor(deviceId,startTime,endTime);
        }
        return null;
    }

    @Override
    public void dropData() {
        simTrafficMonthPersistence.dropData();
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // Empty or null ids short-circuit to a count of zero.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return simTrafficMonthPersistence.deleteByDeviceIds(deviceIds);
    }
}
