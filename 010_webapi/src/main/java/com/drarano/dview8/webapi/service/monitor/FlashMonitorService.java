package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.model.monitor.FlashUtiliDay;
import com.drarano.dview8.common.model.monitor.FlashUtiliHour;
import com.drarano.dview8.common.model.monitor.FlashUtiliMonth;
import com.drarano.dview8.common.model.monitor.FlashUtiliQuarter;
import com.drarano.dview8.common.model.monitor.FlashUtiliWeek;

import java.util.Date;
import java.util.List;

/**
 * Flash业务逻辑接口类
 */
public interface FlashMonitorService {
    /**
     * 查询设备24小时内Flash状态情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FlashUtiliHour> queryMonitorHour(String deviceId,Date startTime,Date endTime);

    /**
     * 查询设备31天内Flash状态情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FlashUtiliDay> queryMonitorDay(String deviceId,Date startTime,Date endTime);


    /**
     * 查询设备53周内内Flash状态情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FlashUtiliWeek> queryMonitorWeek(String deviceId,Date startTime,Date endTime);

    /**
     * 查询设备12个月内内Flash状态情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FlashUtiliMonth> queryMonitorMonth(String deviceId,Date startTime,Date endTime);

    /**
     * 查询设备12个季度内内Flash状态情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FlashUtiliQuarter> queryMonitorQuarter(String deviceId,Date startTime,Date endTime);

    /**
     * 根据分组 查询24小时内Flash状态情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FlashUtiliHour> queryGroupMonitorHour(String groupId, Date startTime, Date endTime);

    /**
     * 根据分组 查询31天内Flash状态情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FlashUtiliDay> queryGroupMonitorDay(String groupId,Date startTime,Date endTime);

    /**
     * 根据分组 查询53周数内Flash状态情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FlashUtiliWeek> queryGroupMonitorWeek(String groupId,Date startTime,Date endTime);

    /**
     * 根据分组 查询12个月内Flash状态情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FlashUtiliMonth> queryGroupMonitorMonth(String groupId,Date startTime,Date endTime);

    /**
     * 根据分组 查询12个季度内Flash状态情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FlashUtiliQuarter> queryGroupMonitorQuarter(String groupId,Date startTime,Date endTime);

    /**
     * 查询设备Flash最新状态数据
     * @param deviceId
     * @return
     */
    FlashUtiliHour queryNewestMonitorByDeviceId(String deviceId);

    /**
     * 查询Top N个设备的Flash 24小时内 状态数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @return
     */
    List<FlashUtiliHour> queryMonitorTopN(List<String> deviceIdList,Date startTime,Date endTime);

    /**
     * 删除 Flash 小时级内 旧数据
     */
    void dropHourData();

    /**
     * 删除 Flash 天级内 旧数据
     */
    void dropDayData();

    /**
     * 删除 Flash 周级内 旧数据
     */
    void dropWeekData();

    /**
     * 删除 Flash 月级内 旧数据
     */
    void dropMonthData();

    /**
     * 删除 Flash 季度级内 旧数据
     */
    void dropQuarterData();

    /**
     * 查询Top N个设备的Flash 31天内 状态数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<FlashUtiliDay> queryDayMonitorTopN(List<String> deviceIdList,Date startTime,Date endTime,Integer topN);

    /**
     * 查询Top N个设备的Flash 53周内 状态数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<FlashUtiliWeek> queryWeekMonitorTopN(List<String> deviceIdList,Date startTime,Date endTime,Integer topN);

    /**
     * 查询Top N个设备的Flash 12个月内 状态数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<FlashUtiliMonth> queryMonthMonitorTopN(List<String> deviceIdList,Date startTime,Date endTime,Integer topN);

    /**
     * 查询Top N个设备的Flash 12个季度内 状态数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<FlashUtiliQuarter> queryQuarterMonitorTopN(List<String> deviceIdList,Date startTime,Date endTime,Integer topN);
}
