package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.MemoryUtiliWeek;

import java.util.Date;
import java.util.List;

public interface MemoryUtiliWeekPersistence {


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
    List<MemoryUtiliWeek> selectMemoryByDeviceIdAndTime(String id, Date startTime, Date endTime);


    /**
     * 根据id和时间范围、unitId获取内存利用率
     *
     * @param id
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliWeek> selectMemoryGroupDeviceIdAndUnitId(String id, Date startTime, Date endTime);


    /**
     * 批量删除
     *
     * @param deviceIds
     * @return
     */
    long deleteByDeviceIds(List<String> deviceIds);


    /**
     * 批量插入
     * @param memoryUtiliWeek
     */
    void adds(List<MemoryUtiliWeek> memoryUtiliWeek);

    /**
     * Takes no arguments, so whatever it removes is chosen entirely by the implementation.
     */
    void removeMigrationData();

    /**
     * fields is varargs. A call with no fields passes an empty array.
     */
    List<MemoryUtiliWeek> queryMonitor(List<String> deviceId, Date startTime, Date endTime, String ...fields);

    void dropData();

    /**
     * topN is a boxed Integer and may be null.
     */
    List<MemoryUtiliWeek> selectMonitorTopN(List<String> deviceId, Date startTime, Date endTime, Integer topN);
}
