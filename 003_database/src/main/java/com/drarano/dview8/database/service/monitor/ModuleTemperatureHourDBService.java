/*
 * Declares hour-level ModuleTemperatureHour storage: single and batch insertion with no return
 * value, lookups by one or many device ids or by device and Date window, deletion by one or many
 * device ids, migration cleanup and a whole-set drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureHour;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for ModuleTemperatureHour records.
 */
public interface ModuleTemperatureHourDBService {

    void add(ModuleTemperatureHour moduleTemperatureHour);

    void adds(List<ModuleTemperatureHour> moduleTemperatureHours);

    /**
     * Returns one record, while the windowed overload below returns a list for the same device.
     */
    ModuleTemperatureHour queryByDeviceId(String deviceId);

    List<ModuleTemperatureHour> queryByDeviceIds(List<String> deviceIds);

    /**
     * Single-device counterpart of deleteByDeviceIds; both return a long.
     */
    long deleteByDeviceId(String deviceId);

    long deleteByDeviceIds(List<String> deviceIds);

    List<ModuleTemperatureHour> queryByDeviceId(String deviceId, Date startTime, Date endTime);

    void removeMigrationData();

    void dropData();
}
