/*
 * Declares day-level FlashUtiliDay queries by device and Date window, plain or grouped by device
 * and unit. It also declares a top-N query over a device list, removal by device ids and a
 * whole-set drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.FlashUtiliDay;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for FlashUtiliDay records.
 */
public interface FlashUtiliDayDBService {

    List<FlashUtiliDay> queryFlashByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<FlashUtiliDay> queryFlashGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void dropData();

    /**
     * The limit is a boxed Integer here, so callers may pass null.
     */
    List<FlashUtiliDay> queryDayMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit);
}
