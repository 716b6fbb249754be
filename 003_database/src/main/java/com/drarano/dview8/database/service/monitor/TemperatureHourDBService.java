/*
 * Declares the storage contract for hourly TemperatureHour records. It covers inserts, per-device
 * and multi-device window queries, newest and latest-group lookups, and a top-N query. It also has
 * a temperature-range filter, removals, a full drop and the DataMergeEnum roll-up step.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.TemperatureHour;

import java.util.Date;
import java.util.List;

public interface TemperatureHourDBService {

	public TemperatureHour add(TemperatureHour temperatureHour);

	public List<TemperatureHour> adds(List<TemperatureHour> temperatureHours);

	public List<TemperatureHour> queryTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	public List<TemperatureHour> queryTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

	public TemperatureHour queryNewestTemperatureByDeviceId(String deviceId);

	public List<TemperatureHour> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime);

	public List<TemperatureHour> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime);
	
	List<TemperatureHour> queryLastTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

	long removeByDeviceIds(List<String> deviceIds);

	/**
	 * Returns strings rather than records, filtered over the given devices by Integer min and max
	 * bounds.
	 */
	List<String> queryByTemperature(List<String> deviceIds, Integer min, Integer max);

	List<TemperatureHour> queryNewestTemperatureByDeviceId(String deviceId, Long limit);

	void removeMigrationData();

	List<TemperatureHour> queryNewestMonitorByDeviceIds(List<String> deviceIdList);

	void dropData();

	/**
	 * Shares its name with the single-device query above but takes a device list and trailing keys
	 * varargs.
	 */
	List<TemperatureHour> queryTemperatureByDeviceIdAndTime(List<String> deviceIdList, Date startTime, Date endTime, String... keys);

	void handleDataMerge(DataMergeEnum dataMergeEnum, Date beginTime, Date endTime, Date obtainTime, Date mergeTime, List<String> deviceIds);

}
