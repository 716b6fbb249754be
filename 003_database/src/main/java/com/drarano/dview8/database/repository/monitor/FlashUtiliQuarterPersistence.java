/*
 * Declares the storage contract for FlashUtiliQuarter records: batch insert, reads by device and
 * Date range, a quarterly top-N list, and removal by date, by device ids or of all data.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.FlashUtiliQuarter;

import java.util.Date;
import java.util.List;

public interface FlashUtiliQuarterPersistence {

    void removeByDate(Date minBeforeDayDate);

    List<FlashUtiliQuarter> selectFlashByDeviceIdAndTime(String deviceUuid, Date startTime, Date endTime);

    List<FlashUtiliQuarter> selectFlashGroupDeviceIdAndUnitId(String deviceId, Date start, Date end);

	long deleteByDeviceIds(List<String> deviceIds);

	void dropData();

	/**
	 * The topN count is an Integer, so the signature admits null.
	 */
	List<FlashUtiliQuarter> queryQuarterMonitorTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	List<FlashUtiliQuarter> batchInsert(List<FlashUtiliQuarter> flashUtiliQuarters);


}
