/*
 * Week-level module temperature records are queried by device and time range, batch-inserted and
 * cleared through ModuleTemperatureWeekPersistence. Two guards stop empty input early: a blank
 * device id returns an empty list, and an empty batch skips the insert.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.ModuleTemperatureWeekPersistence;
import com.drarano.dview8.database.service.monitor.ModuleTemperatureWeekDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ModuleTemperatureWeekDBServiceImpl implements ModuleTemperatureWeekDBService {

    @Autowired
    private ModuleTemperatureWeekPersistence moduleTemperatureWeekPersistence;

    @Override
    public List<ModuleTemperatureWeek> queryByDeviceId(String deviceId, Date startTime, Date endTime) {
        if (Utils.isEmpty(deviceId)){
            // Returning a fresh ArrayList instead of null means callers never need a null check on
            // this result.
            return new ArrayList<>();
        }
        return moduleTemperatureWeekPersistence.queryByDeviceId(deviceId, startTime, endTime);
    }

    @Override
    public void removeMigrationData() {
        moduleTemperatureWeekPersistence.removeMigrationData();
    }

    @Override
    public void adds(List<ModuleTemperatureWeek> list) {
        if (!Utils.isEmpty(list)){
            // An empty batch is skipped without error; only non-empty lists reach batchInsert.
            moduleTemperatureWeekPersistence.batchInsert(list);
        }
    }

    @Override
    public void dropData(){
        this.moduleTemperatureWeekPersistence.dropData();
    }
}
