/*
 * Declares the storage contract for hourly MemoryUtiliHour records: inserts, per-device and
 * multi-device window queries, newest-record lookups, top-N queries with and without an explicit
 * count, removals, a full drop and the DataMergeEnum-driven roll-up.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;

import java.util.Date;
import java.util.List;

public interface MemoryUtiliHourDBService {

	public MemoryUtiliHour add(MemoryUtiliHour record);

	public List<MemoryUtiliHour> adds(List<MemoryUtiliHour> records);

	public List<MemoryUtiliHour> queryMemoryByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	public List<MemoryUtiliHour> queryMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

	public MemoryUtiliHour queryNewestMemoryByDeviceId(String deviceId);

	public List<MemoryUtiliHour> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime);

	long removeByDeviceIds(List<String> deviceIds);

	/**
	 * Overloads the single-record lookup above with a Long limit and returns a list, so one call
	 * can fetch several of a device's newest records.
	 */
	List<MemoryUtiliHour> queryNewestMemoryByDeviceId(String deviceId, Long limit);

	void removeMigrationData();

	List<MemoryUtiliHour> queryNewestMonitorByDeviceIds(List<String> deviceIdList);

	public List<MemoryUtiliHour> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime, String... keys);

	void dropData();

	public List<MemoryUtiliHour> queryHourMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN);

	void handleDataMerge(DataMergeEnum dataMergeEnum, Date beginTime, Date endTime, Date obtainTime, Date mergeTime, List<String> deviceIds);
}
