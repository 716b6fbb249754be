/*
 * Declares the storage operations for weekly flash utilisation records: removal by date or by
 * device ids, dropping all data, lookups by device and time range, a top-N query with a limit, and
 * bulk insert that returns a list.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.FlashUtiliWeek;

import java.util.Date;
import java.util.List;

public interface FlashUtiliWeekPersistence {

    void removeByDate(Date date);

    List<FlashUtiliWeek> selectFlashByDeviceIdAndTime(String id, Date startTime, Date endTime);

    List<FlashUtiliWeek> selectFlashGroupDeviceIdAndUnitId(String id, Date startTime, Date endTime);

    long deleteByDeviceIds(List<String> deviceIds);

    void dropData();

    List<FlashUtiliWeek> queryWeekMonitorTopN(List<String> deviceId, Date startTime, Date endTime, Integer limit);

    List<FlashUtiliWeek> batchInsert(List<FlashUtiliWeek> addList);
}
