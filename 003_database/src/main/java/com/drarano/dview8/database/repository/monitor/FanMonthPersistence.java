/*
 * Declares the storage contract for FanMonth records: batch insert, reads by device and Date
 * range, a monthly top-N list, and removal by date, by device ids or of all data.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.FanMonth;

import java.util.Date;
import java.util.List;

public interface FanMonthPersistence {

    void removeByDate(Date minBeforeYearDate);

	List<FanMonth> selectFanByDeviceIdAndTime(String docId, Date startTime, Date endTime);

    List<FanMonth> selectFanGroupDeviceIdAndUnitId(String deviceId, Date start, Date end);

    long deleteByDeviceIds(List<String> deviceIds);

    void dropData();

	/**
	 * Accepts several device ids plus optional field names as varargs.
	 */
	List<FanMonth> queryFanByDeviceIdAndTime(List<String> devIds, Date startTime, Date endTime, String... field);

	List<FanMonth> queryMonthMonitorTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	List<FanMonth> batchInsert(List<FanMonth> fanMonths);

}
