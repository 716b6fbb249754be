/*
 * Declares day-level ModuleTemperatureDay storage: a per-device Date-window query, batch insertion
 * with no return value, migration cleanup and a whole-set drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureDay;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for ModuleTemperatureDay records.
 */
public interface ModuleTemperatureDayDBService {

    List<ModuleTemperatureDay> queryByDeviceId(String deviceId, Date startTime, Date endTime);

    void removeMigrationData();

    void adds(List<ModuleTemperatureDay> list);

    void dropData();
}
