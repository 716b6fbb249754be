/*
 * Declares the storage contract for FanQuarter records: batch insert, reads by device and Date
 * range, a quarterly top-N list, and removal by date, by device ids or of all data.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.FanQuarter;

import java.util.Date;
import java.util.List;

public interface FanQuarterPersistence {

    void removeByDate(Date minBeforeDayDate);

    List<FanQuarter> selectFanByDeviceIdAndTime(String deviceUuid, Date startTime, Date endTime);

    List<FanQuarter> selectFanGroupDeviceIdAndUnitId(String deviceId, Date start, Date end);

	long deleteByDeviceIds(List<String> deviceIds);

	void dropData();

    /**
     * Accepts several device ids plus optional field names as varargs.
     */
    List<FanQuarter> queryFanByDeviceIdAndTime(List<String> devIds, Date startTime, Date endTime, String... fields);

    List<FanQuarter> queryQuarterMonitorTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	List<FanQuarter> batchInsert(List<FanQuarter> fanQuarters);
}
