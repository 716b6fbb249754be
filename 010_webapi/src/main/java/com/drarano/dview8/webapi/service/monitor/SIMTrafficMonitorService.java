/*
 * Declares SIM traffic queries at five granularities, hour through quarter, plus five no-argument
 * methods that drop data, one per granularity. Each query takes an id string and a start and end
 * Date, and returns records of the matching granularity type.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.model.monitor.SIMTrafficDay;
import com.drarano.dview8.common.model.monitor.SIMTrafficHour;
import com.drarano.dview8.common.model.monitor.SIMTrafficMonth;
import com.drarano.dview8.common.model.monitor.SIMTrafficQuarter;
import com.drarano.dview8.common.model.monitor.SIMTrafficWeek;

import java.util.Date;
import java.util.List;

public interface SIMTrafficMonitorService {
    /**
     * All five queries share this id, startTime, endTime shape and differ only in record type.
     */
    List<SIMTrafficHour> queryMonitorHour(String id, Date startTime, Date endTime);

    List<SIMTrafficDay> queryMonitorDay(String id, Date startTime, Date endTime);

    List<SIMTrafficWeek> queryMonitorWeek(String id, Date startTime, Date endTime);

    List<SIMTrafficMonth> queryMonitorMonth(String id, Date startTime, Date endTime);

    List<SIMTrafficQuarter> queryMonitorQuarter(String id, Date startTime, Date endTime);

    /**
     * 删除流量监控小时级内 旧数据
     */
    void dropHourData();

    /**
     * 删除流量监控天级内 旧数据
     */
    void dropDayData();

    /**
     * 删除流量监控周统计表级内 旧数据
     */
    void dropWeekData();

    /**
     * 删除流量监控月级内 旧数据
     */
    void dropMonthData();

    /**
     * 删除流量监控季度级内 旧数据
     */
    void dropQuarterData();
}
