/*
 * Declares month-level FlashUtiliMonth queries by device and Date window, plain or grouped by
 * device and unit. It also declares a top-N query over a device list, removal by device ids and a
 * whole-set drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.FlashUtiliMonth;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for FlashUtiliMonth records.
 */
public interface FlashUtiliMonthDBService {

	List<FlashUtiliMonth> queryFlashByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	List<FlashUtiliMonth> queryFlashGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

	long removeByDeviceIds(List<String> mdeviceIds);

	void dropData();

	/**
	 * The topN count is a boxed Integer and may be null.
	 */
	List<FlashUtiliMonth> queryMonthMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN);
}
