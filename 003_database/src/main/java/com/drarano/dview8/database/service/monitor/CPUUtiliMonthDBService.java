/*
 * Holds month-level CPU records: reads by device and time, grouped reads per device, batch add,
 * removal by device ids, migration clean-up, drop, and monitor and top-N queries.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for CPUUtiliMonth records.
 */
public interface CPUUtiliMonthDBService {

	List<CPUUtiliMonth> queryCpuByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	List<CPUUtiliMonth> queryCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

	long removeByDeviceIds(List<String> deviceIds);

	void adds(List<CPUUtiliMonth> cpuUtiliMonths);

	void removeMigrationData();

	List<CPUUtiliMonth> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime, String... keys);

	void dropData();

	/**
	 * Has the same argument shape as queryMonitorTopN in the day and week stores.
	 */
	List<CPUUtiliMonth> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN);
}
