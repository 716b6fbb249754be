package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsMonth;

import java.util.Date;
import java.util.List;

/**
 * Month-level online statistics store; same method set as the day, week and quarter stores.
 */
public interface OnlineStatisticsMonthPersistence {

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
    List<OnlineStatisticsMonth> selectAfterExcuteTime(Date excuteTime, List<String> nodeGroupIdList);

    /**
     * Drop data.
     */
    void dropData();

    /**
     * Takes and returns lists of OnlineStatisticsMonth.
     */
    List<OnlineStatisticsMonth> batchInsert(List<OnlineStatisticsMonth> List);
}
