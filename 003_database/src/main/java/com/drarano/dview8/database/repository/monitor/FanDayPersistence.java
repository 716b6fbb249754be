/*
 * Declares the storage contract for FanDay records: batch insert, reads by device and Date range,
 * top-N lists, and removal by date, by device ids or of all data.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.FanDay;

import java.util.Date;
import java.util.List;

public interface FanDayPersistence {

    void removeByDate(Date minBeforeDate);

    List<FanDay> selectFanByDeviceIdAndTime(String deviceUuid, Date startTime, Date endTime);

    List<FanDay> selectFanGroupDeviceIdAndUnitId(String deviceId, Date start, Date end);

	/**
	 * Accepts several device ids, and the field-name varargs may be left empty.
	 */
	List<FanDay> queryFanByDeviceIdAndTime(List<String> devIds, Date beginTime, Date endTime, String... fields);

	long deleteByDeviceIds(List<String> devicesId);

	void dropData();

    List<FanDay> queryMonitorTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	List<FanDay> batchInsert(List<FanDay> monitors);
}
