/*
 * Declares the storage contract for DevicePoEPowerWeek records. It covers batch insert, reads for
 * one device over a Date range, and removal by date, by device ids or of all data. It also offers
 * four top-N counts over a list of device ids and a Date range.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.DevicePoEPowerWeek;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface DevicePoEPowerWeekPersistence {

    void removeByDate(Date miniDate);

    List<DevicePoEPowerWeek> queryPowerByDeviceIdAndTime(String deviceId, Date beginTime, Date endTime);

	long removeByDeviceIds(List<String> deviceIds);

	void dropData();

	/**
	 * Each count method returns String-to-Object maps rather than DevicePoEPowerWeek records.
	 */
	List<Map<String, Object>> countPoeByPdDeviceTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	List<Map<String, Object>> countPoeByCurrentTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	List<Map<String, Object>> countPortPoeByPowerTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	List<Map<String, Object>> countPoeByPowerTopN(List<String> devIds, Date startTime, Date endTime, Integer topN);

	void insertBatch(List<DevicePoEPowerWeek> devicePoEPowerWeeks);
}
