/*
 * Declares hour-level DevicePoEPowerHour storage with batch insertion, a per-device time-window
 * query, removal, a drop and four top-N aggregations. It also has a merge step driven by a
 * DataMergeEnum with Date bounds and device ids, which the day, week, month and quarter PoE
 * services lack.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerHour;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage operations for DevicePoEPowerHour records.
 */
public interface DevicePoEPowerHourDBService {

	/**
	 * Batch insertion is declared only on the hour-level PoE service.
	 */
	List<DevicePoEPowerHour> adds(List<DevicePoEPowerHour> devicePoEPowerHours);

	List<DevicePoEPowerHour> queryPowerByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	long removeByDeviceIds(List<String> deviceIds);

	void dropData();

	/**
	 * Returns map rows. The limit is a boxed Integer named topn, while the week, month and quarter
	 * services name it limit.
	 */
	List<Map<String, Object>> countPoeByPdDeviceTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topn);

	List<Map<String, Object>> countPoeByCurrentTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topn);

	List<Map<String, Object>> countPortPoeByPowerTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topn);

	List<Map<String, Object>> countPoeByPowerTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topn);

	/**
	 * Takes a DataMergeEnum, four Date values named for group and cover-delete times, and the
	 * device ids to act on.
	 */
	void handleDataMerge(DataMergeEnum dataMergeType, Date startTime, Date endTime, Date groupTime, Date coverDeleteTime, List<String> deviceIds);
}
