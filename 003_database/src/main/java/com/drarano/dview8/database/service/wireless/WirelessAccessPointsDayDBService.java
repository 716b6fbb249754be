/*
 * Declares storage calls for WirelessAccessPointsDay records: per-device reads between a start and
 * end time, batch insert, removal by a list of device ids returning a long, and dropData.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsDay;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for WirelessAccessPointsDay records.
 */
public interface WirelessAccessPointsDayDBService {

	long removeByDeviceIds(List<String> deviceIds);

	List<WirelessAccessPointsDay> queryAccessPointsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	void dropData();

	void adds(List<WirelessAccessPointsDay> records);
}
