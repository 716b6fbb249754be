/*
 * Declares week-level ModuleTemperatureWeek storage: a per-device Date-window query, batch
 * insertion with no return value, migration cleanup and a whole-set drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureWeek;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for ModuleTemperatureWeek records.
 */
public interface ModuleTemperatureWeekDBService {

    List<ModuleTemperatureWeek> queryByDeviceId(String deviceId, Date startTime, Date endTime);

    void removeMigrationData();

    void adds(List<ModuleTemperatureWeek> list);

    void dropData();
}
