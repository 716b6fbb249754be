package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsWeek;

import java.util.Date;
import java.util.List;

/**
 * Week-level online statistics store; same method set as the day, month and quarter stores.
 */
public interface OnlineStatisticsWeekPersistence {

    /**
     * Remove by date.
     *
     * @param createTime  the create time
     */
    void removeByDate(Date createTime);

    /**
     * Select after excute time list.
     *
     * @param excuteTime the excute time
     * @return the list
     */
    List<OnlineStatisticsWeek> selectAfterExcuteTime(Date excuteTime, List<String> nodeGroupIdList);

    /**
     * Drop data.
     */
    void dropData();

    /**
     * Takes and returns lists of OnlineStatisticsWeek.
     */
    List<OnlineStatisticsWeek> batchInsert(List<OnlineStatisticsWeek> List);
}
