package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.model.monitor.TemperatureDay;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.model.monitor.TemperatureMonth;
import com.drarano.dview8.common.model.monitor.TemperatureQuarter;
import com.drarano.dview8.common.model.monitor.TemperatureWeek;

import java.util.Date;
import java.util.List;

/**
 * 温度监控数据服务
 *
 */
public interface TemperatureMonitorService {

    /**
     * 查询 单个监控点/监控组的日期区间内按小时的 监控数据
     *
     * @param id        deviceId/groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<TemperatureHour> queryMonitorHour(String id, Date startTime, Date endTime);

    /**
     * 查询 单个监控点/监控组的日期区间内按日的 监控数据
     *
     * @param id        deviceId/groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<TemperatureDay> queryMonitorDay(String id, Date startTime, Date endTime);

    /**
     * 查询 单个监控点/监控组的日期区间内按周的 监控数据
     *
     * @param id        deviceId/groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<TemperatureWeek> queryMonitorWeek(String id, Date startTime, Date endTime);

    /**
     * 查询 单个监控点/监控组的日期区间内按月的 监控数据
     *
     * @param id        deviceId/groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<TemperatureMonth> queryMonitorMonth(String id, Date startTime, Date endTime);

    /**
     * 查询 单个监控点/监控组的日期区间内按季度的 监控数据
     *
     * @param id        deviceId/groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<TemperatureQuarter> queryMonitorQuarter(String id, Date startTime, Date endTime);

    /**
     * 查询单个监控组的日期区间内按小时的的监控数据
     *
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<TemperatureHour> queryGroupMonitorHour(String groupId, Date startTime, Date endTime);

    /**
     * 查询单个监控组的日期区间内按日的的监控数据
     *
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<TemperatureDay> queryGroupMonitorDay(String groupId, Date startTime, Date endTime);

    /**
     * 查询单个监控组的日期区间内按周的的监控数据
     *
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<TemperatureWeek> queryGroupMonitorWeek(String groupId, Date startTime, Date endTime);

    /**
     * 查询单个监控组的日期区间内按月的的监控数据
     *
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<TemperatureMonth> queryGroupMonitorMonth(String groupId, Date startTime, Date endTime);

    /**
     * 查询单个监控组的日期区间内按季度的的监控数据
     *
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<TemperatureQuarter> queryGroupMonitorQuarter(String groupId, Date startTime, Date endTime);


    /**
     * 查询 单个监控点/监控组的最新一条监控数据
     *
     * @param id deviceId/groupId
     * @return
     */
    TemperatureHour queryNewestMonitorByDeviceId(String id);


    /**
     * 获取监控topN
     *
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @return
     */
    List<TemperatureHour> queryMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime) throws Exception;


    /**
     * 获取监控根据设备id
     *
     * @param deviceIds
     * @param startTime
     * @param endTime
     * @return
     */
    List<TemperatureHour> queryMonitor(List<String> deviceIds, Date startTime, Date endTime) throws Exception;

    /**
     * 查询 单个监控点/监控组的最新n条监控数据
     *
     * @param id    deviceId/groupId
     * @param limit 最大限制返回数据条数
     * @return
     */
    List<TemperatureHour> queryNewestMonitorByDeviceId(String id, Long limit);

    /**
     * 查询多个设备的当前实时数据
     *
     * @param DeviceIds
     * @return
     */
    List<TemperatureHour> queryNewestMonitorByDeviceIds(List<String> DeviceIds);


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

    /**
     * Day-level counterpart of queryMonitorTopN. It takes the same device id list and time range,
     * adds an Integer limit, and returns TemperatureDay rows instead of hourly ones. Unlike
     * queryMonitorTopN it declares no checked exception, so callers need no try block.
     */
    List<TemperatureDay> queryDayMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit);

    /**
     * Same parameters as queryDayMonitorTopN, returning TemperatureWeek rows. The four period
     * variants share one signature shape, so a parameter change here should be made in all four to
     * keep callers interchangeable.
     */
    List<TemperatureWeek> queryWeekMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit);

    /**
     * Same parameters as queryDayMonitorTopN, returning TemperatureMonth rows. The limit is a
     * boxed Integer, so a caller may pass null. This contract does not say how null is treated.
     */
    List<TemperatureMonth> queryMonthMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit);

    /**
     * Same parameters as queryDayMonitorTopN, returning TemperatureQuarter rows. It is the
     * coarsest of the four period variants.
     */
    List<TemperatureQuarter> queryQuarterMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit);
}
