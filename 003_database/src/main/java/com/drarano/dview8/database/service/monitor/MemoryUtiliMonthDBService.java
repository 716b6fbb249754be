/*
 * Declares read, batch-write and cleanup operations for monthly MemoryUtiliMonth records; it has
 * only a batch add and no single insert or merge method.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.MemoryUtiliMonth;

import java.util.Date;
import java.util.List;

public interface MemoryUtiliMonthDBService {

	public List<MemoryUtiliMonth> queryMemoryByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	public List<MemoryUtiliMonth> queryMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

	long removeByDeviceIds(List<String> deviceIds);

	void adds(List<MemoryUtiliMonth> memoryUtiliMonths);

	void removeMigrationData();

	public List<MemoryUtiliMonth> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime, String... keys);

	void dropData();
	
	/**
	 * topN is passed separately from the device list and window, so the caller chooses N on each
	 * call.
	 */
	public List<MemoryUtiliMonth> selectMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN);
}
