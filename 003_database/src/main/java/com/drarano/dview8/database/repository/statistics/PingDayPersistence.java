/*
 * Declares the storage operations for day-level ping records: inserts, deletion by date, by device
 * ids or in full, and response-time reads over a device list or one device within a start and end
 * time. One read returns PingWeek rather than PingDay objects.
 */
package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.model.monitor.PingWeek;

import java.util.Date;
import java.util.List;

public interface PingDayPersistence {

    /**
     * Returns the stored PingDay, while insertBatch returns nothing.
     */
    PingDay insert(PingDay pingDay);

    void insertBatch(List<PingDay> pingdays);

    /**
     * Remove by date.
     *
     * @param createTime  the create time
     */
    void removeByDate(Date createTime);

    /**
     * Drop data.
     */
    void dropData();

    void removeByDeviceIds(List<String> deviceIds);

    void removeMigrationData();

    /**
     * keys is varargs, so a call may pass none and the implementation then receives an empty
     * array.
     */
    List<PingDay> queryResponseTime(List<String> deviceIds, Date startTime, Date endTime, String... keys);

    List<PingDay>  selectResponseTimeByDevice(String id, Date startTime, Date endTime);

    /**
     * Argument order is deviceIds, limit, desc, start, end. The hour store's overloads order them
     * differently.
     */
    List<PingDay>  selectResponseTimeTopN(List<String> deviceIds, Integer limit, Boolean desc, Date startTime, Date endTime);

    long countResponseTimeByDevice(String dId, Date startTime, Date endTime);

    List<PingDay> selectDevicePingStatusOneDayAfterDate(String deviceId, Date date);

    List<PingDay> selectPingStatusOneDay(List<String> deviceIds, Date time);

    List<PingWeek> selectPingWeekByDeviceIdsAndCreateTime(List<String> deviceIds, Date startTime, Date endTime);
}
