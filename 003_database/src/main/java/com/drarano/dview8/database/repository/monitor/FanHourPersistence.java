/*
 * Declares the storage contract for FanHour records. It covers single and batch inserts, reads by
 * device and Date range, newest-record and top-N lookups, and removal by date, by device ids, of
 * migration data or of all data. It also has a generic dataMerge over source and target classes.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.FanHour;

import java.util.Date;
import java.util.List;

public interface FanHourPersistence {

    void removeByDate(Date minBeforeDate);

    FanHour insert(FanHour fanHour);

    List<FanHour> batchInsert(List<FanHour> fanHours);

    List<FanHour> selectFanByDeviceIdAndTime(String deviceUuid, Date startTime, Date endTime);

    List<FanHour> selectFanGroupDeviceIdAndUnitId(String deviceId, Date start, Date end);

    FanHour selectNewestFanByDeviceId(String deviceUuid);

    List<FanHour> selectMonitorTopN(List<String> devIds, Date startTime, Date endTime);

    List<FanHour> selectLastFanGroupDeviceIdAndUnitId(String deviceId, Date start, Date flashTransToHoursOKTime);

    long deleteByDeviceIds(List<String> deviceIds);

    void removeMigrationData();

    void dropData();

	/**
	 * Accepts several device ids, and the field-name varargs may be left empty.
	 */
	List<FanHour> queryFanByDeviceIdAndTime(List<String> devIds,Date startTime, Date endTime, String... fields);

	<T, N> void dataMerge(Date mindate, Date minBeforeDayDate, Date deviceMonitorDayFrom, Date modifyDate, Class<T> deviceMonitorFanPo, Class<N> deviceMonitorFanPo1);

}
