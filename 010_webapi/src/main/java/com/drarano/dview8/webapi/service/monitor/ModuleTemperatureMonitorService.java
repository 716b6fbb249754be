package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureDay;
import com.drarano.dview8.common.model.monitor.ModuleTemperatureHour;
import com.drarano.dview8.common.model.monitor.ModuleTemperatureMonth;
import com.drarano.dview8.common.model.monitor.ModuleTemperatureQuarter;
import com.drarano.dview8.common.model.monitor.ModuleTemperatureWeek;

import java.util.Date;
import java.util.List;

/**
 * 模块温度监控业务逻辑接口类
 */
public interface ModuleTemperatureMonitorService {
    /**
     * 查询设备24小时内各个模块温度情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<ModuleTemperatureHour> queryMonitorHour(String deviceId,Date startTime,Date endTime);
    /**
     * 查询设备31天内各个模块温度情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<ModuleTemperatureDay> queryMonitorDay(String deviceId,Date startTime,Date endTime);

    /**
     * 查询设备53周内各个模块温度情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<ModuleTemperatureWeek> queryMonitorWeek(String deviceId,Date startTime,Date endTime);

    /**
     * 查询设备12个月内各个模块温度情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<ModuleTemperatureMonth> queryMonitorMonth(String deviceId,Date startTime,Date endTime);

    /**
     * 查询设备12个季度内各个模块温度情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<ModuleTemperatureQuarter> queryMonitorQuarter(String deviceId,Date startTime,Date endTime);

    /**
     * 删除模块温度 小时级内 旧数据
     */
    void dropHourData();

    /**
     * 删除模块温度 天级内 旧数据
     */
    void dropDayData();

    /**
     * 删除模块温度 周级内 旧数据
     */
    void dropWeekData();

    /**
     * 删除模块温度 月级内 旧数据
     */
    void dropMonthData();

    /**
     * 删除模块温度 季度级内 旧数据
     */
    void dropQuarterData();
}
