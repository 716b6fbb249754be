/*
 * Declares how weekly CPU utilization records are stored, keyed by String ids. Its
 * selectMonthWeekByDeviceIdsAndCreateTime returns CPUUtiliMonth, the type that
 * CPUUtiliMonthPersistence stores, in the same way that the daily repository returns CPUUtiliWeek
 * for this one.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of CPUUtiliWeek documents.
 */
public interface CPUUtiliWeekPersistence extends DViewPersistenceRepository<CPUUtiliWeek, String> {

	void removeByDate(Date date);

	List<CPUUtiliWeek> selectCpuByDeviceIdAndTime(String deviceId, Date beginDate, Date endDate);

	List<CPUUtiliWeek> selectCpuGroupDeviceIdAndUnitId(String deviceId, Date beginDate, Date endDate);

	long deleteByDeviceIds(List<String> deviceIds);

	void adds(List<CPUUtiliWeek> entityList);

	void removeMigrationData();

	/**
	 * selectKeys is varargs, and leaving it out passes an empty array, not null.
	 */
	List<CPUUtiliWeek> queryMonitor(List<String> deviceIdList, Date fromDate, Date toDate, String... selectKeys);

	List<CPUUtiliWeek> queryMonitorTopN(List<String> deviceIdList, Date fromDate, Date toDate, Integer n);

	List<CPUUtiliMonth> selectMonthWeekByDeviceIdsAndCreateTime(List<String> queryDeviceIds, Date fromDate, Date toDate);
}
