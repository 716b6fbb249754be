package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsHour;

import java.util.Date;
import java.util.List;

/**
 * Declares storage and merge operations for hourly WirelessAccessPointsHour records: single and
 * batch add, lookups by device id with or without a time range, removal by device ids, a full drop
 * and handleDataMerge.
 */
public interface WirelessAccessPointsHourDBService {
     WirelessAccessPointsHour add(WirelessAccessPointsHour wirelessAccessPointsHour);
    List<WirelessAccessPointsHour> adds(List<WirelessAccessPointsHour> wirelessAccessPointsHours);
	 List<WirelessAccessPointsHour> queryByDeviceId(String deviceId);
	 long removeByDeviceIds(List<String> deviceIds);
	 List<WirelessAccessPointsHour>  queryAccessPointsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);
	 void dropData();

	void handleDataMerge(DataMergeEnum dataMergeEnum, Date startTime, Date endTime, Date mergeStartTime, Date mergeEndTime, List<String> deviceId);
}
