package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsDay;

import java.util.Date;
import java.util.List;

/**
 * Day-level online statistics store. Week, Month and Quarter stores declare the same five methods
 * with their own element type, so a signature change here usually needs matching changes there.
 */
public interface OnlineStatisticsDayPersistence {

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
    List<OnlineStatisticsDay> selectAfterExcuteTime(Date excuteTime, List<String> nodeGroupIdList);

    /**
     * Drop data.
     */
    void dropData();

    /**
     * Takes and returns lists of OnlineStatisticsDay, unlike the hour store's void
     * createStatisticsList.
     */
    List<OnlineStatisticsDay> batchInsert(List<OnlineStatisticsDay> List);
}
