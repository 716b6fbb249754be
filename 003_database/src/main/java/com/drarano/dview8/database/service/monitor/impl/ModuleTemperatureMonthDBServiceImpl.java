/*
 * Month-level module temperature records are read by device and time range, batch-inserted and
 * cleared through ModuleTemperatureMonthPersistence. A blank device id short-circuits to an empty
 * list, and an empty batch never reaches batchInsert.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.ModuleTemperatureMonthPersistence;
import com.drarano.dview8.database.service.monitor.ModuleTemperatureMonthDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ModuleTemperatureMonthDBServiceImpl implements ModuleTemperatureMonthDBService {

    @Autowired
    private ModuleTemperatureMonthPersistence moduleTemperatureMonthPersistence;

    @Override
    public List<ModuleTemperatureMonth> queryByDeviceId(String deviceId, Date startTime, Date endTime) {
        if (Utils.isEmpty(deviceId)){
            // A new empty list rather than null, so callers can loop over the result directly.
            return new ArrayList<>();
        }
        return moduleTemperatureMonthPersistence.queryByDeviceId(deviceId, startTime, endTime);
    }

    @Override
    public void removeMigrationData() {
        moduleTemperatureMonthPersistence.removeMigrationData();
    }

    @Override
    public void adds(List<ModuleTemperatureMonth> list) {
        // Inserts run only for a non-empty list; an empty one does nothing and reports nothing.
        if (!Utils.isEmpty(list)){
            moduleTemperatureMonthPersistence.batchInsert(list);
        }
    }

    @Override
    public void dropData(){
        this.moduleTemperatureMonthPersistence.dropData();
    }
}
