/*
 * Declares week-level FlashUtiliWeek queries by device and Date window, plain or grouped by device
 * and unit. It also declares a top-N query over a device list, removal by device ids and a
 * whole-set drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.FlashUtiliWeek;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for FlashUtiliWeek records.
 */
public interface FlashUtiliWeekDBService {

	List<FlashUtiliWeek> queryFlashByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	List<FlashUtiliWeek> queryFlashGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

	long removeByDeviceIds(List<String> mdeviceIds);

	void dropData();

	/**
	 * Takes a boxed Integer topN that may be null.
	 */
	List<FlashUtiliWeek> queryWeekMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN);
}
