/*
 * Declares read, batch-write and cleanup operations for weekly MemoryUtiliWeek records, with only
 * a batch add and no merge method.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.MemoryUtiliWeek;

import java.util.Date;
import java.util.List;

public interface MemoryUtiliWeekDBService {

	public List<MemoryUtiliWeek> queryMemoryByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	public List<MemoryUtiliWeek> queryMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

	long removeByDeviceIds(List<String> deviceIds);

	void adds(List<MemoryUtiliWeek> memoryUtiliWeeks);

	void removeMigrationData();

	/**
	 * Trailing keys varargs accept zero or more extra key strings beside the devices and window.
	 */
	public List<MemoryUtiliWeek> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime, String... keys);

	void dropData();

	public List<MemoryUtiliWeek> selectMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN);
}
