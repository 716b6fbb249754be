/*
 * Declares the storage contract for FlashUtiliMonth records: batch insert, reads by device and
 * Date range, a monthly top-N list, and removal by date, by device ids or of all data.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.FlashUtiliMonth;

import java.util.Date;
import java.util.List;

public interface FlashUtiliMonthPersistence {

    void removeByDate(Date miniDate);

    List<FlashUtiliMonth> selectFlashByDeviceIdAndTime(String docId, Date startTime, Date endTime);

    List<FlashUtiliMonth> selectFlashGroupDeviceIdAndUnitId(String deviceUuid, Date startTime, Date endTime);

    long deleteByDeviceIds(List<String> devicesId);

    void dropData();

    /**
     * The topN count is an Integer, so the signature admits null.
     */
    List<FlashUtiliMonth> queryMonthMonitorTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	List<FlashUtiliMonth> batchInsert(List<FlashUtiliMonth> flashUtiliMonths);


}
