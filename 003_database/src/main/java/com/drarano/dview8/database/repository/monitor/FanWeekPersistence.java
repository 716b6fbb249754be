/*
 * Declares the storage contract for FanWeek records: batch insert, reads by device and Date range,
 * a weekly top-N list, and removal by date, by device ids or of all data.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.FanWeek;

import java.util.Date;
import java.util.List;

public interface FanWeekPersistence {

    void removeByDate(Date minBeforeDayDate);

    List<FanWeek> selectFanByDeviceIdAndTime(String deviceUuid, Date startTime, Date endTime);

    List<FanWeek> selectFanGroupDeviceIdAndUnitId(String deviceId, Date start, Date end);

	long deleteByDeviceIds(List<String> deviceIds);

	void dropData();

    /**
     * Accepts several device ids plus optional field names as varargs.
     */
    List<FanWeek> queryFanByDeviceIdAndTime(List<String> devIds, Date startTime, Date endTime, String... fields);

    List<FanWeek> queryWeekMonitorTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	List<FanWeek> batchInsert(List<FanWeek> fanWeeks);
}
