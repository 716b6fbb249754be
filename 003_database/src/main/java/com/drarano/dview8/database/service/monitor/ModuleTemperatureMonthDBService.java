/*
 * Declares month-level ModuleTemperatureMonth storage: a per-device Date-window query, batch
 * insertion with no return value, migration cleanup and a whole-set drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureMonth;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for ModuleTemperatureMonth records.
 */
public interface ModuleTemperatureMonthDBService {

    List<ModuleTemperatureMonth> queryByDeviceId(String deviceId, Date startTime, Date endTime);

    void removeMigrationData();

    void adds(List<ModuleTemperatureMonth> list);

    void dropData();
}
