/*
 * Declares storage for hourly SIMTrafficHour records: single and batch adds, removal by device or
 * of migration data, a latest-record lookup, a per-device window query, a full drop and the
 * DataMergeEnum roll-up step.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.SIMTrafficHour;

import java.util.Date;
import java.util.List;

/**
 * sim流量
 */
public interface SIMTrafficDBService {

	public SIMTrafficHour add(SIMTrafficHour record);

	public List<SIMTrafficHour> adds(List<SIMTrafficHour> records);

	long removeByDeviceIds(List<String> deviceIds);

	void removeMigrationData();

	SIMTrafficHour queryLatest(String deviceId);

	List<SIMTrafficHour> queryMonitor(String deviceId, Date startTime, Date endTime);

	void dropData();

	void handleDataMerge(DataMergeEnum dataMergeEnum, Date beginTime, Date endTime, Date obtainTime, Date mergeTime, List<String> deviceIds);

}
