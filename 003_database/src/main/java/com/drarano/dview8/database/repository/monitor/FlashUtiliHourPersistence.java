/*
 * Declares the storage contract for FlashUtiliHour records. It covers single and batch inserts,
 * reads by device and Date range, newest-record and top-N lookups, and removal by date, by device
 * ids or of all data. It also has a generic dataMerge over source and target classes.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.FlashUtiliHour;

import java.util.Date;
import java.util.List;

public interface FlashUtiliHourPersistence {

    void removeByDate(Date curLatestDate);

    FlashUtiliHour insert(FlashUtiliHour flashUtili);

    List<FlashUtiliHour> batchInsert(List<FlashUtiliHour> flashUtiliList);

    List<FlashUtiliHour> selectFlashByDeviceIdAndTime(String deviceUuid, Date startTime, Date endTime);

    List<FlashUtiliHour> selectFlashGroupDeviceIdAndUnitId(String deviceId, Date start, Date end);

    FlashUtiliHour selectNewestFlashByDeviceId(String deviceUuid);

    /**
     * Unlike the day, month and quarter top-N queries, this takes no topN count.
     */
    List<FlashUtiliHour> selectMonitorTopN(List<String> devIds, Date startTime, Date endTime);

    long deleteByDeviceIds(List<String> deviceIds);

    void dropData();

	<T, N> void dataMerge(Date mindate, Date minBeforeDayDate, Date deviceMonitorDayFrom, Date modifyDate, Class<T> deviceMonitorFlashPo, Class<N> deviceMonitorFlashPo1);
}
