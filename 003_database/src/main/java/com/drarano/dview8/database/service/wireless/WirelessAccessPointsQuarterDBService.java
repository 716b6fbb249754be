/*
 * Declares storage calls for WirelessAccessPointsQuarter records: per-device reads between a start
 * and end time, batch insert, removal by a list of device ids that returns a long, and dropData.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsQuarter;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for WirelessAccessPointsQuarter records.
 */
public interface WirelessAccessPointsQuarterDBService {

	long removeByDeviceIds(List<String> deviceIds);

	List<WirelessAccessPointsQuarter> queryAccessPointsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	void dropData();

	void adds(List<WirelessAccessPointsQuarter> records);
}
