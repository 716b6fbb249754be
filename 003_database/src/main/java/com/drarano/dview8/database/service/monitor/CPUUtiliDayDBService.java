/*
 * Holds day-level CPU records per device: reads by device and time range, grouped reads, monitor
 * and top-N queries over device lists, batch add, removal and drop.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.CPUUtiliDay;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for CPUUtiliDay records.
 */
public interface CPUUtiliDayDBService {

	List<CPUUtiliDay> queryCpuByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	List<CPUUtiliDay> queryCpuGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

	long removeByDeviceIds(List<String> deviceIds);

	void adds(List<CPUUtiliDay> cpuUtiliDays);

	void removeMigrationData();

	List<CPUUtiliDay> queryMonitor(List<String> deviceIdList, Date startTime, Date endTime, String... keys);

	void dropData();

	/**
	 * topN is an Integer here, whereas the hour store's queryMonitorTopN takes no count.
	 */
	List<CPUUtiliDay> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN);
}
