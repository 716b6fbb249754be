package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PingQuarter;

import java.util.Date;
import java.util.List;

/**
 * Quarter-level ping store. It is the last link in the ping chain and has no query returning
 * another period's type.
 */
public interface PingQuarterPersistence {

    /**
     * Returns the inserted PingQuarter; insertBatch returns nothing.
     */
    PingQuarter insert(PingQuarter pingQuarter);

    void insertBatch(List<PingQuarter> pingQuarters);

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

    List<PingQuarter> queryResponseTime(List<String> deviceIds, Date startTime, Date endTime, String... keys);

    List<PingQuarter> selectResponseTimeByDevice(String id, Date startTime, Date endTime);

    /**
     * Argument order is deviceIds, limit, desc, start, end.
     */
    List<PingQuarter> selectResponseTimeTopN(List<String> deviceIds, Integer limit, Boolean desc, Date startTime, Date endTime);
}
