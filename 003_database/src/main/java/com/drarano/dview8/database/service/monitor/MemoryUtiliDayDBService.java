/*
 * Declares read, batch-write and cleanup operations for daily MemoryUtiliDay records, with only a
 * batch add and no single insert or merge step, unlike the hourly contract.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.MemoryUtiliDay;

import java.util.Date;
import java.util.List;

public interface MemoryUtiliDayDBService {

	public List<MemoryUtiliDay> queryMemoryByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	public List<MemoryUtiliDay> queryMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

	long removeByDeviceIds(List<String> deviceIds);

	void adds(List<MemoryUtiliDay> MemoryUtiliDays);

	void removeMigrationData();

	/**
	 * The trailing keys varargs let a caller pass zero or more extra key strings along with the
	 * device list and window.
	 */
	public List<MemoryUtiliDay> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime, String... keys);

	void dropData();
	
	public List<MemoryUtiliDay> selectMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN);

}
