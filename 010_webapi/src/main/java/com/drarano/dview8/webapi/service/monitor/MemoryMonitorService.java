package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.model.monitor.MemoryUtiliDay;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.model.monitor.MemoryUtiliMonth;
import com.drarano.dview8.common.model.monitor.MemoryUtiliQuarter;
import com.drarano.dview8.common.model.monitor.MemoryUtiliWeek;

import java.util.Date;
import java.util.List;

/**
 * 内存业务逻辑接口类
 */
public interface MemoryMonitorService {
    /**
     * 查询内存24小时内内存情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliHour> queryMonitorHour(String deviceId, Date startTime, Date endTime);

    /**
     * 查询内存31天内内存情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliDay> queryMonitorDay(String deviceId,Date startTime,Date endTime);

    /**
     * 查询内存53周内内存情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliWeek> queryMonitorWeek(String deviceId,Date startTime,Date endTime);

    /**
     * 查询内存12个月内内存情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliMonth> queryMonitorMonth(String deviceId,Date startTime,Date endTime);

    /**
     * 查询内存12个季度内内存情况
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliQuarter> queryMonitorQuarter(String deviceId,Date startTime,Date endTime);



    /**
     * 根据分组 查询24小时内内存情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliHour> queryGroupMonitorHour(String groupId, Date startTime, Date endTime);

    /**
     * 根据分组 查询31天内内存情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliDay> queryGroupMonitorDay(String groupId,Date startTime,Date endTime);

    /**
     * 根据分组 查询53周数内内存情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliWeek> queryGroupMonitorWeek(String groupId,Date startTime,Date endTime);

    /**
     * 根据分组 查询12个月内内存情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliMonth> queryGroupMonitorMonth(String groupId,Date startTime,Date endTime);

    /**
     * 根据分组 查询12个季度内内存情况
     * @param groupId
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliQuarter> queryGroupMonitorQuarter(String groupId,Date startTime,Date endTime);


    /**
     * 查询设备内存最新状态数据
     * @param deviceId
     * @return
     */
    MemoryUtiliHour queryNewestMonitorByDeviceId(String deviceId);

    /**
     * 查询Top N个设备的内存 24小时内 内存数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliHour> queryMonitorTopN(List<String> deviceIdList,Date startTime,Date endTime);

    /**
     * 记录 内存 最新数据入库
     * @param memory
     */
    void mergeMemory(MemoryUtiliHour memory);

    /**
     *  根据设备ID和条数 查询多条数据
     * @param deviceId
     * @param count
     * @return
     */
    List<MemoryUtiliHour> queryNewestMonitorByDeviceId(String deviceId, Long count);

    /**
     *  根据设备ID集合 查询最新的数据
     * @param deviceIds
     * @return
     */
    List<MemoryUtiliHour> queryNewestMonitorByDeviceIds(List<String> deviceIds);

    /**
     * 查询Top N个设备的Memory 31天内 内存数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<MemoryUtiliDay> queryDayMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN);

    /**
     * 查询Top N个设备的Memory 53周内 内存数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<MemoryUtiliWeek> queryWeekMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN);

    /**
     * 查询Top N个设备的Memory 12个月内 内存数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<MemoryUtiliMonth> queryMonthMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN);

    /**
     * 查询Top N个设备的Memory 12个季度内 内存数据
     * @param deviceIdList
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<MemoryUtiliQuarter> queryQuarterMonitorTopN(List<String> deviceIdList, Date startTime, Date endTime, Integer topN);

    /**
     * This is the hour-level counterpart of the Day/Week/Month/Quarter TopN methods, with the same
     * parameter order. Unlike queryMonitorTopN above, which has no count parameter, here the
     * caller sets the number of rows with topN.
     */
    List<MemoryUtiliHour> queryHourMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,Integer topN);
}
