/*
 * Day-level module temperature records are queried, batch-inserted and cleared through
 * ModuleTemperatureDayPersistence. Guards keep empty input from reaching it: a blank device id
 * yields a new empty list and an empty batch is skipped.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.ModuleTemperatureDayPersistence;
import com.drarano.dview8.database.service.monitor.ModuleTemperatureDayDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ModuleTemperatureDayDBServiceImpl implements ModuleTemperatureDayDBService {

    @Autowired
    private ModuleTemperatureDayPersistence moduleTemperatureDayPersistence;

    @Override
    public List<ModuleTemperatureDay> queryByDeviceId(String deviceId, Date startTime, Date endTime) {
        // Returning a fresh ArrayList rather than null lets callers iterate the result without a
        // null check.
        if (Utils.isEmpty(deviceId)){
            return new ArrayList<>();
        }
        return moduleTemperatureDayPersistence.queryByDeviceId(deviceId, startTime, endTime);
    }

    @Override
    public void removeMigrationData() {
        moduleTemperatureDayPersistence.removeMigrationData();
    }

    @Override
    public void adds(List<ModuleTemperatureDay> list) {
        // batchInsert runs only when the list has entries; an empty list is a silent no-op, and
        // the method returns nothing either way.
        if (!Utils.isEmpty(list)){
            moduleTemperatureDayPersistence.batchInsert(list);
        }
    }

    @Override
    public void dropData(){
        this.moduleTemperatureDayPersistence.dropData();
    }
}
