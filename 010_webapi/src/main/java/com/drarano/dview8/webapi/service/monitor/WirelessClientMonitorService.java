package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.model.monitor.WirelessClientDay;
import com.drarano.dview8.common.model.monitor.WirelessClientHour;
import com.drarano.dview8.common.model.monitor.WirelessClientMonth;
import com.drarano.dview8.common.model.monitor.WirelessClientQuarter;
import com.drarano.dview8.common.model.monitor.WirelessClientWeek;

import java.util.Date;
import java.util.List;

/**
 * 无线客户端 监控数据服务
 *
 */
public interface WirelessClientMonitorService {

    /**
     * 查询 单个监控点按小时获取总的监控数据
     *
     * @param id 监控点ID
     * @return
     */
    List<WirelessClientHour> queryMonitorHour(String id, Date startTime, Date endTime);

    /**
     * 查询 单个监控点按日获取总的监控数据
     *
     * @param id 监控点ID
     * @return
     */
    List<WirelessClientDay> queryMonitorDay(String id, Date startTime, Date endTime);

    /**
     * 查询 单个监控点按周获取总的监控数据
     *
     * @param id 监控点ID
     * @return
     */
    List<WirelessClientWeek> queryMonitorWeek(String id, Date startTime, Date endTime);

    /**
     * 查询 单个监控点按月获取总的监控数据
     *
     * @param id 监控点ID
     * @return
     */
    List<WirelessClientMonth> queryMonitorMonth(String id, Date startTime, Date endTime);

    /**
     * 查询 单个监控点按季度获取总的监控数据
     *
     * @param id 监控点ID
     * @return
     */
    List<WirelessClientQuarter> queryMonitorQuarter(String id, Date startTime, Date endTime);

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
