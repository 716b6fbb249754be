/*
 * Declares quarter-level ModuleTemperatureQuarter storage, made up of a per-device Date-window
 * query, batch insertion with no return value, migration cleanup and a whole-set drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureQuarter;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for ModuleTemperatureQuarter records.
 */
public interface ModuleTemperatureQuarterDBService {

    List<ModuleTemperatureQuarter> queryByDeviceId(String deviceId, Date startTime, Date endTime);

    void removeMigrationData();

    void adds(List<ModuleTemperatureQuarter> list);

    void dropData();
}
