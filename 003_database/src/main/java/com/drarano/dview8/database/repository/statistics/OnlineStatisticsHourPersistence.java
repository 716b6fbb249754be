package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsHour;

import java.util.Date;
import java.util.List;

/**
 * Hour-level store. Unlike the day to quarter stores, it offers single-record create and update,
 * lookup by id or time, an upsert, a count and dataMerge.
 */
public interface OnlineStatisticsHourPersistence {
    /**
     * Removes all online statistics data before the timestamp.
     *
     * @param createTime the create time
     */
    void removeByDate(Date createTime);

    /**
     * Select hour online statistics data by id.
     *
     * @param id the id
     * @return the OnlineStatisticsHour
     */
    OnlineStatisticsHour selectStatisticsById(String id);

    /**
     * Takes one Date and returns a single record, not a list.
     */
    OnlineStatisticsHour selectByExecuteTime(Date createTime);

    void createStatistics(OnlineStatisticsHour onlineStatistics);

    void updateStatistics(OnlineStatisticsHour onlineStatistics);

    /**
     * Same shape as selectAfterExcuteTime in the other period stores, but the name differs, so
     * callers must use this interface's spelling.
     */
    List<OnlineStatisticsHour> selectAfterExecuteTime(Date createTime, List<String> nodeGroupIdList);

    /**
     * Filters by a start/end range and net ids, where the other selects filter by node group ids.
     */
    List<OnlineStatisticsHour> selectByTimeAndNetIds(Date startTime, Date endTime, List<String> netIds);

    void createStatisticsList(List<OnlineStatisticsHour> onlineStatisticsHours);

    /**
     * Takes a whole list; createStatisticsList has the same parameter type.
     */
    void upsertByNetIdAndCreateTime(List<OnlineStatisticsHour> onlineStatisticsHours);

    /**
     * Drop data.
     */
    void dropData();

    /**
     * Returns a primitive long, so a result is always a number, never null.
     */
    long countLastOnlineStatistics(Date date);

    <T,N> void dataMerge(Date sourceStartTime, Date sourceEndTime, Date targetTargetStartTime, Date targetTargetEndTime, Class<T> sourceClass, Class<N> targetClass);
}
