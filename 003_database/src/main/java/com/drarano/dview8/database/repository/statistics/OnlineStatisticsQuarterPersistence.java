package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsQuarter;

import java.util.Date;
import java.util.List;

/**
 * Quarter-level online statistics store; same method set as the day, week and month stores.
 */
public interface OnlineStatisticsQuarterPersistence {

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
    List<OnlineStatisticsQuarter> selectAfterExcuteTime(Date excuteTime, List<String> nodeGroupIdList);

    /**
     * Drop data.
     */
    void dropData();

    /**
     * Takes and returns lists of OnlineStatisticsQuarter.
     */
    List<OnlineStatisticsQuarter> batchInsert(List<OnlineStatisticsQuarter> List);
}
