/*
 * Declares the storage operations for week-level ping records: inserts, deletion by date, device
 * ids or in full, response-time reads and top-N rankings over a start and end time, and one read
 * that returns PingMonth objects for a device list and range.
 */
package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PingMonth;
import com.drarano.dview8.common.model.monitor.PingWeek;

import java.util.Date;
import java.util.List;

public interface PingWeekPersistence {

    PingWeek insert(PingWeek pingWeek);

    void insertBatch(List<PingWeek> pingWeeks);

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

    List<PingWeek> queryResponseTime(List<String> deviceIds, Date startTime, Date endTime, String... keys);

    List<PingWeek> selectResponseTimeByDevice(String id, Date startTime, Date endTime);

    /**
     * limit is an Integer and desc a Boolean, both nullable, placed between the device list and
     * the time range.
     */
    List<PingWeek>  selectResponseTimeTopN(List<String> deviceIds, Integer limit, Boolean desc, Date startTime, Date endTime);

    List<PingMonth> selectPingMonthByDeviceIdsAndCreateTime(List<String> deviceIds, Date startTime, Date endTime);
}
