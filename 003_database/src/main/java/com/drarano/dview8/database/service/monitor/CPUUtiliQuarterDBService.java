/*
 * Holds quarter-level CPU records with the same reads, batch add, removal and drop as the month
 * store, and no merge entry.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for CPUUtiliQuarter records.
 */
public interface CPUUtiliQuarterDBService {

	List<CPUUtiliQuarter> queryCpuByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	List<CPUUtiliQuarter> queryCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

	long removeByDeviceIds(List<String> deviceIds);

	void removeMigrationData();

	void adds(List<CPUUtiliQuarter> cpuUtiliQuarters);

	void dropData();

	/**
	 * keys is String varargs, so a call may leave it out.
	 */
	List<CPUUtiliQuarter> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime, String... keys);

	List<CPUUtiliQuarter> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN);
}
