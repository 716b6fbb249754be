/*
 * Declares the storage contract for FlashUtiliHour records. It covers single and batch inserts,
 * per-device time-window and grouped queries, and the newest record of a device. It also has a
 * multi-device top-N query, deletion by device list, a full drop, and a roll-up step selected by a
 * DataMergeEnum.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.FlashUtiliHour;

import java.util.Date;
import java.util.List;

public interface FlashUtiliHourDBService {

	public FlashUtiliHour add(FlashUtiliHour record);

	public List<FlashUtiliHour> adds(List<FlashUtiliHour> records);

	public List<FlashUtiliHour> queryFlashByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	public List<FlashUtiliHour> queryFlashGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

	public FlashUtiliHour queryNewestFlashByDeviceId(String deviceId);

	public List<FlashUtiliHour> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime);

	long removeByDeviceIds(List<String> deviceIds);

	void dropData();

	void handleDataMerge(DataMergeEnum dataMergeEnum, Date beginTime, Date endTime, Date obtainTime, Date mergeTime, List<String> deviceIds);

}
