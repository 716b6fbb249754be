/*
 * Quarter-level module temperature records are read by device and time window, batch-inserted and
 * cleared through ModuleTemperatureQuarterPersistence. Only the query checks its input, returning
 * an empty list for a blank device id. adds passes its list straight to batchInsert, so empty-list
 * handling for inserts rests with the persistence layer.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.ModuleTemperatureQuarterPersistence;
import com.drarano.dview8.database.service.monitor.ModuleTemperatureQuarterDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ModuleTemperatureQuarterDBServiceImpl implements ModuleTemperatureQuarterDBService {

    @Autowired
    private ModuleTemperatureQuarterPersistence moduleTemperatureQuarterPersistence;

    @Override
    public List<ModuleTemperatureQuarter> queryByDeviceId(String deviceId, Date startTime, Date endTime) {
        if (Utils.isEmpty(deviceId)){
            // A new empty list rather than null, so callers can use the result without checking
            // it.
            return new ArrayList<>();
        }
        return moduleTemperatureQuarterPersistence.queryByDeviceId(deviceId, startTime, endTime);
    }

    @Override
    public void removeMigrationData() {
        moduleTemperatureQuarterPersistence.removeMigrationData();
    }

    @Override
    public void adds(List<ModuleTemperatureQuarter> list) {
        // The list reaches batchInsert as given; this method has no emptiness check of its own.
        moduleTemperatureQuarterPersistence.batchInsert(list);
    }

    @Override
    public void dropData(){
        this.moduleTemperatureQuarterPersistence.dropData();
    }
}
