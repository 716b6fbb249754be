/*
 * Spring service over SIMTrafficDayPersistence for the daily SIM traffic rows. Adding rows,
 * removing migration data and dropping data are plain delegations. The monitor query and the
 * delete by device ids check for empty input first.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.SIMTrafficDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.SIMTrafficDayPersistence;
import com.drarano.dview8.database.service.monitor.SIMTrafficDayDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SIMTrafficDayDBServiceImpl implements SIMTrafficDayDBService {

    @Autowired
    private SIMTrafficDayPersistence simTrafficDayPersistence;

    @Override
    public void adds(List<SIMTrafficDay> simTrafficDays) {
        // There is no empty check, so the list reaches the persistence adds exactly as given, null
        // included.
        simTrafficDayPersistence.adds(simTrafficDays);
    }

    @Override
    public void removeMigrationData() {
        simTrafficDayPersistence.removeMigrationData();
    }

    @Override
    public List<SIMTrafficDay> queryMonitor(String deviceId, Date startTime, Date endTime) {
        // A null or empty deviceId returns null instead of querying.
        if (!Utils.isEmpty(deviceId)){
            return simTrafficDayPersistence.queryMonitor(deviceId,startTime,endTime);
        }
        return null;
    }

    @Override
    public void dropData() {
        simTrafficDayPersistence.dropData();
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty id list reports zero deletions and issues no delete.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return simTrafficDayPersistence.deleteByDeviceIds(deviceIds);
    }
}
