package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.model.monitor.FanDay;
import com.drarano.dview8.common.model.monitor.FanHour;
import com.drarano.dview8.common.model.monitor.FanMonth;
import com.drarano.dview8.common.model.monitor.FanQuarter;
import com.drarano.dview8.common.model.monitor.FanWeek;

import java.util.Date;
import java.util.List;

/**
 * 风扇状态业务逻辑接口
 */
public interface FanMonitorService {
    /**
     * 查询设备24小时内风扇状态情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FanHour> queryMonitorHour(String deviceId,Date startTime,Date endTime);

    /**
     * 查询设备31天内风扇状态情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FanDay> queryMonitorDay(String deviceId,Date startTime,Date endTime);

    /**
     * 查询设备53周内内风扇状态情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FanWeek> queryMonitorWeek(String deviceId,Date startTime,Date endTime);

    /**
     * 查询设备12个月内内风扇状态情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FanMonth> queryMonitorMonth(String deviceId,Date startTime,Date endTime);

    /**
     * 查询设备12个季度内内风扇状态情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FanQuarter> queryMonitorQuarter(String deviceId,Date startTime,Date endTime);

    /**
     * 根据分组 查询24小时内风扇状态情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FanHour> queryGroupMonitorHour(String groupId, Date startTime, Date endTime);

    /**
     * 根据分组 查询31天内风扇状态情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FanDay> queryGroupMonitorDay(String groupId,Date startTime,Date endTime);

    /**
     * 根据分组 查询53周数内风扇状态情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FanWeek> queryGroupMonitorWeek(String groupId,Date startTime,Date endTime);

    /**
     * 根据分组 查询12个月内风扇状态情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FanMonth> queryGroupMonitorMonth(String groupId,Date startTime,Date endTime);

    /**
     * 根据分组 查询12个季度内风扇状态情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<FanQuarter> queryGroupMonitorQuarter(String groupId,Date startTime,Date endTime);

    /**
     * 查询设备风扇最新状态数据
     * @param deviceId
     * @return
     */
    FanHour queryNewestMonitorByDeviceId(String deviceId);

    /**
     * 查询Top N个设备的风扇 24小时内 状态数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @return
     */
    List<FanHour> queryMonitorTopN(List<String> deviceIdList,Date startTime,Date endTime);

    /**
     * 删除风扇 小时级内 旧数据
     */
    void dropHourData();

    /**
     * 删除风扇 天级内 旧数据
     */
    void dropDayData();

    /**
     * 删除风扇 周级内 旧数据
     */
    void dropWeekData();

    /**
     * 删除风扇 月级内 旧数据
     */
    void dropMonthData();

    /**
     * 删除风扇 季度级内 旧数据
     */
    void dropQuarterData();

    /**
     * 查询Top N个设备的风扇 31天内 状态数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<FanDay> queryDayMonitorTopN(List<String> deviceIdList,Date startTime,Date endTime,Integer topN);

    /**
     * 查询Top N个设备的风扇 53周内 状态数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<FanWeek> queryWeekMonitorTopN(List<String> deviceIdList,Date startTime,Date endTime,Integer topN);

    /**
     * 查询Top N个设备的风扇 12个月内 状态数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<FanMonth> queryMonthMonitorTopN(List<String> deviceIdList,Date startTime,Date endTime,Integer topN);

    /**
     * 查询Top N个设备的风扇 12个季度内 状态数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<FanQuarter> queryQuarterMonitorTopN(List<String> deviceIdList,Date startTime,Date endTime,Integer topN);
}
