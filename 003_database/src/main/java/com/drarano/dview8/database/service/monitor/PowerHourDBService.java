/*
 * Declares hour-level PowerHour storage: single and batch insertion, removal by device ids, a
 * grouped latest-record query over a Date window, migration cleanup and a whole-set drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.PowerHour;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for PowerHour records.
 */
public interface PowerHourDBService {

    PowerHour add(PowerHour powerHour);

    List<PowerHour> adds(List<PowerHour> powerHours);

    long removeByDeviceIds(List<String> deviceIds);

    List<PowerHour> queryLastPowerGroupDeviceIdAndUnitId(String s, Date startTime, Date endTime);

    void removeMigrationData();

    void dropData();
}
