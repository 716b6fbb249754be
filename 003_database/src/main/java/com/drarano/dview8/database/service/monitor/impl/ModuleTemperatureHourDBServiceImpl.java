/*
 * Hour-level module temperature records are stored, looked up and deleted through
 * ModuleTemperatureHourPersistence. Each method that takes input checks it first with
 * Utils.isEmpty or a null test, and returns a fixed fallback without touching the persistence
 * layer when the input is empty. The fallbacks differ by method: the single-record and id-list
 * lookups give null, the time-range lookup gives an empty list, and the deletes give 0.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.ModuleTemperatureHourPersistence;
import com.drarano.dview8.database.service.monitor.ModuleTemperatureHourDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ModuleTemperatureHourDBServiceImpl implements ModuleTemperatureHourDBService {

    @Autowired
    private ModuleTemperatureHourPersistence moduleTemperatureHourPersistence;

    @Override
    public void add(ModuleTemperatureHour moduleTemperatureHour) {
        // A null record is ignored silently; nothing is inserted and no error is raised.
        if (moduleTemperatureHour!= null){
            moduleTemperatureHourPersistence.insert(moduleTemperatureHour);
        }
    }

    @Override
    public void adds(List<ModuleTemperatureHour> moduleTemperatureHours) {
        if (!Utils.isEmpty(moduleTemperatureHours)){
            moduleTemperatureHourPersistence.batchInsert(moduleTemperatureHours);
        }
    }

    @Override
    public ModuleTemperatureHour queryByDeviceId(String deviceId) {
        // A blank device id yields null, so callers must null-check the returned record.
        if (Utils.isEmpty(deviceId)){
            return null;
        }
        return moduleTemperatureHourPersistence.selectByDeviceId(deviceId);
    }

    @Override
    public List<ModuleTemperatureHour> queryByDeviceIds(List<String> deviceIds) {
        // An empty id list gives null here, not the empty list that the time-range overload
        // returns.
        if (Utils.isEmpty(deviceIds)){
            return null;
        }
        return moduleTemperatureHourPersistence.selectByDeviceIds(deviceIds);
    }

    @Override
    public long deleteByDeviceId(String deviceId) {
        if (Utils.isEmpty(deviceId)){
            // Returning 0 keeps the result meaning "rows deleted" even when no delete was issued.
            return 0;
        }
        return moduleTemperatureHourPersistence.deleteByDeviceId(deviceId);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return moduleTemperatureHourPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<ModuleTemperatureHour> queryByDeviceId(String deviceId, Date startTime, Date endTime) {
        // For a blank id this overload returns a new empty ArrayList, unlike the single-record
        // queryByDeviceId, which returns null.
        if (Utils.isEmpty(deviceId)){
            return new ArrayList<>();
        }
        return moduleTemperatureHourPersistence.queryByDeviceId(deviceId, startTime, endTime);
    }

    @Override
    public void removeMigrationData() {
        moduleTemperatureHourPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        moduleTemperatureHourPersistence.dropData();
    }
}
