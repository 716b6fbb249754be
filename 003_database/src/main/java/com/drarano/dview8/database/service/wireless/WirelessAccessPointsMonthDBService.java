/*
 * Declares storage calls for WirelessAccessPointsMonth records: per-device reads between a start
 * and end time, batch insert, removal by a list of device ids returning a long, and dropData.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsMonth;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for WirelessAccessPointsMonth records.
 */
public interface WirelessAccessPointsMonthDBService {

	long removeByDeviceIds(List<String> deviceIds);

	List<WirelessAccessPointsMonth> queryAccessPointsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	void dropData();

	void adds(List<WirelessAccessPointsMonth> records);
}
