/*
 * Declares TemperatureDay storage on the shared repository. It adds removal by Date and by device
 * ids, a void bulk add, a migration cleanup, two per-device range selections, a multi-device range
 * query with String varargs, and a top-N query. The week, month and quarter repositories declare
 * the same shape for their own element types.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.TemperatureDay;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of TemperatureDay documents.
 */
public interface TemperatureDayPersistence extends DViewPersistenceRepository<TemperatureDay, String> {

	void removeByDate(Date endDate);

	List<TemperatureDay> selectTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	List<TemperatureDay> selectTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

	long deleteByDeviceIds(List<String> deviceIds);

	void adds(List<TemperatureDay> temperatureDays);

	void removeMigrationData();

	List<TemperatureDay> queryTemperatureByDeviceIdAndTime(List<String> deviceIds, Date unitTemperatureHistoryBegin, Date unitTemperatureHistoryEnd, String... fields);

	/**
	 * top is a boxed Integer, so null compiles, and the treatment of a null, zero or negative
	 * count is left to the implementation.
	 */
	List<TemperatureDay> queryDayMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer top);
}
