package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsHour;

import java.util.Date;
import java.util.List;

/**
 * 描述: 在线设备统计分析（小时数据表）service接口.
 */
public interface OnlineStatisticsHourDBService {

    /**
     * 查询最新一个小时的设备在线数
     */
    long countLastOnlineStatistics(Date createTime);

    /**
     * 根据网络Id集合和指定的时间查询
     * @param startTime
     * @param endTime
     * @param netIds
     * @return
     */
    List<OnlineStatisticsHour> queryByTimeAndNetIds(Date startTime, Date endTime, List<String> netIds);

    /**
     * 批量新增
     * @param statistics
     */
    void adds(List<OnlineStatisticsHour> statistics);

    /**
     * 删除表的所有数据
     */
    void dropData();
    /**
     * 处理数据合并
     * @param mergeEnum 合并类型
     * @param startTime 查询开始时间
     * @param endTime 查询结束时间
     * @param mergeStart 合并的开始时间
     * @param mergeEnd 合并的结束时间
     * @param devIdList 设备ID集合
     */
    void handleDataMerge(DataMergeEnum mergeEnum, Date startTime, Date endTime, Date mergeStart, Date mergeEnd, List<String> devIdList);

    /**
     * 按网络Id和创建时间批量插入或更新
     */
    void upsertByNetIdAndCreateTime(List<OnlineStatisticsHour> onlineStatistics);
}
