/*
 * Declares hour-level FanHour storage: single and batch insertion, windowed and grouped queries, a
 * newest-record lookup and a top-N query. It also covers removal, migration cleanup, a whole-set
 * drop and a merge step driven by a DataMergeEnum with Date bounds and device ids.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.FanHour;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for FanHour records.
 */
public interface FanHourDBService {

    FanHour add(FanHour fanHour);

    List<FanHour> adds(List<FanHour> fanHours);

    List<FanHour> queryFanByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    List<FanHour> queryFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    /**
     * Returns one FanHour for a device, not a list.
     */
    FanHour queryNewestFanByDeviceId(String deviceId);

    /**
     * Takes no limit argument, unlike the day, week, month and quarter fan top-N queries.
     */
    List<FanHour> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime);

    /**
     * Takes the same arguments as queryFanGroupDeviceIdAndUnitId and also returns a list.
     */
    List<FanHour> queryLastFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void removeMigrationData();

    void dropData();

    /**
     * List-of-devices overload; the unit ids are varargs and arrive as an empty array when
     * omitted.
     */
    List<FanHour> queryFanByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... unitIds);

    /**
     * Takes a DataMergeEnum, four Date values named for stable end and migration times, and the
     * migration device ids.
     */
    void handleDataMerge(DataMergeEnum dataMergeEnum, Date startTime, Date endTime, Date stableEndTime, Date migrationTime, List<String> migrationDeviceIds);
}
