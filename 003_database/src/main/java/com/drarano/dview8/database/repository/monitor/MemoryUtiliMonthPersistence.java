package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.MemoryUtiliMonth;

import java.util.Date;
import java.util.List;

public interface MemoryUtiliMonthPersistence {


    /**
     * 删除
     *
     * @param date
     */
    void removeByDate(Date date);

    /**
     * 根据id和时间范围获取内存利用率
     *
     * @param id
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliMonth> selectMemoryByDeviceIdAndTime(String id, Date startTime, Date endTime);


    /**
     * 根据id和时间范围、unitId获取内存利用率
     *
     * @param id
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliMonth> selectMemoryGroupDeviceIdAndUnitId(String id, Date startTime, Date endTime);


    /**
     * 批量删除
     *
     * @param deviceIds
     * @return
     */
    long deleteByDeviceIds(List<String> deviceIds);


    /**
     * 批量插入
     * @param memoryUtiliMonth
     */
    void adds(List<MemoryUtiliMonth> memoryUtiliMonth);

    void removeMigrationData();

    /**
     * fields is varargs. Omitting it sends an empty array.
     */
    List<MemoryUtiliMonth> queryMonitor(List<String> deviceId, Date startTime, Date endTime, String ...fields);

    void dropData();

    /**
     * topN is a boxed Integer. Like the day and week forms, it keeps the same argument order: ids,
     * start, end, limit.
     */
    List<MemoryUtiliMonth> selectMonitorTopN(List<String> deviceId, Date startTime, Date endTime, Integer topN);
}
