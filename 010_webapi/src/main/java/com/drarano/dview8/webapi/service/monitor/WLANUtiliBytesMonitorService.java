package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesWeek;

import java.util.Date;
import java.util.List;

/**
 * 无线总流量/吞吐量 监控数据服务
 *
 */
public interface WLANUtiliBytesMonitorService {

    /**
     * 查询 单个监控点按小时获取总的监控数据
     *
     * @return
     */
    List<WLANUtiliBytesHour> queryMonitorHour(String id, Date startTime, Date endTime);

    /**
     * 查询 单个监控点最新一条监控数据
     *
     * @param id 监控点ID
     * @return
     */
    WLANUtiliBytesHour queryLatest(String id);

    /**
     * 查询 单个监控点按日获取总的监控数据
     *
     * @return
     */
    List<WLANUtiliBytesDay> queryMonitorDay(String id, Date startTime, Date endTime);

    /**
     * 查询 单个监控点按周获取总的监控数据
     *
     * @return
     */
    List<WLANUtiliBytesWeek> queryMonitorWeek(String id, Date startTime, Date endTime);

    /**
     * 查询 单个监控点按月获取总的监控数据
     *
     * @return
     */
    List<WLANUtiliBytesMonth> queryMonitorMonth(String id, Date startTime, Date endTime);

    /**
     * 查询 单个监控点按季度获取总的监控数据
     *
     * @return
     */
    List<WLANUtiliBytesQuarter> queryMonitorQuarter(String id, Date startTime, Date endTime);

    /**
     * 删除过期的按小时历史数据
     */
    void dropHourData();

    /**
     * 删除过期的按日历史数据
     */
    void dropDayData();

    /**
     * 删除过期的按周历史数据
     */
    void dropWeekData();

    /**
     * 删除过期的按月历史数据
     */
    void dropMonthData();

    /**
     * 删除过期的按季度历史数据
     */
    void dropQuarterData();


}
