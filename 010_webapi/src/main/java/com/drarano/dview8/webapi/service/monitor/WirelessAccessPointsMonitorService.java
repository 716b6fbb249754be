package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsDay;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsHour;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsMonth;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsWeek;

import java.util.Date;
import java.util.List;

/**
 * 无线AP数 监控数据服务
 *
 */
public interface WirelessAccessPointsMonitorService {

    /**
     * 查询  单个监控点按时获取无线AP数的监控数据
     *
     * @param id 监控点ID
     * @return
     */
    List<WirelessAccessPointsHour> queryMonitorHour(String id, Date startTime, Date endTime);

    /**
     * 查询  单个监控点按天获取无线AP数的监控数据
     *
     * @param id 监控点ID
     * @return
     */
    List<WirelessAccessPointsDay> queryMonitorDay(String id, Date startTime, Date endTime);

    /**
     * 查询  单个监控点按周获取无线AP数的监控数据
     *
     * @param id 监控点ID
     * @return
     */
    List<WirelessAccessPointsWeek> queryMonitorWeek(String id, Date startTime, Date endTime);

    /**
     * 查询  单个监控点按月获取无线AP数的监控数据
     *
     * @param id 监控点ID
     * @return
     */
    List<WirelessAccessPointsMonth> queryMonitorMonth(String id, Date startTime, Date endTime);

    /**
     * 查询  单个监控点按季度获取无线AP数的监控数据
     *
     * @param id 监控点ID
     * @return
     */
    List<WirelessAccessPointsQuarter> queryMonitorQuarter(String id, Date startTime, Date endTime);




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
