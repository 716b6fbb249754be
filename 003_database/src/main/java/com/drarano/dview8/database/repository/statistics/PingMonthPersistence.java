package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PingMonth;
import com.drarano.dview8.common.model.monitor.PingQuarter;

import java.util.Date;
import java.util.List;

/**
 * Month-level ping store.
 */
public interface PingMonthPersistence {

    /**
     * Returns the inserted PingMonth; insertBatch returns nothing.
     */
    PingMonth insert(PingMonth pingMonth);

    void insertBatch(List<PingMonth> pingMonths);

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

    List<PingMonth> queryResponseTime(List<String> deviceIds, Date startTime, Date endTime, String... keys);

    void removeMigrationData();

    List<PingMonth> selectResponseTimeByDevice(String id, Date startTime, Date endTime);

    /**
     * Argument order is deviceIds, limit, desc, start, end, as in the day, week and quarter stores.
     */
    List<PingMonth>  selectResponseTimeTopN(List<String> deviceIds, Integer limit, Boolean desc, Date startTime, Date endTime);

    /**
     * Returns PingQuarter rows although this is the month store.
     */
    List<PingQuarter> selectPingQuarterByDeviceIdsAndCreateTime(List<String> deviceIds, Date startTime, Date endTime);
}
