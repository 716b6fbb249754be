/*
 * Declares the storage contract for FlashUtiliDay records: batch insert, reads by device and Date
 * range, a daily top-N list, and removal by date, by device ids or of all data.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.FlashUtiliDay;

import java.util.Date;
import java.util.List;

public interface FlashUtiliDayPersistence {

    void removeByDate(Date miniDate);

    List<FlashUtiliDay> selectFlashByDeviceIdAndTime(String deviceUuid, Date startTime, Date endTime);

    List<FlashUtiliDay> selectFlashGroupDeviceIdAndUnitId(String deviceId, Date start, Date end);

    long deleteByDeviceIds(List<String> devicesId);

    void dropData();

    /**
     * The topN count is an Integer, so the signature admits null.
     */
    List<FlashUtiliDay> queryDayMonitorTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	List<FlashUtiliDay> batchInsert(List<FlashUtiliDay> flashUtiliDays);

}
