package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.MemoryUtiliDay;

import java.util.Date;
import java.util.List;

public interface MemoryUtiliDayPersistence {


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
    List<MemoryUtiliDay> selectMemoryByDeviceIdAndTime(String id, Date startTime, Date endTime);


    /**
     * 根据id和时间范围、unitId获取内存利用率
     *
     * @param id
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliDay> selectMemoryGroupDeviceIdAndUnitId(String id, Date startTime, Date endTime);


    /**
     * 批量删除
     *
     * @param deviceIds
     * @return
     */
    long deleteByDeviceIds(List<String> deviceIds);


    /**
     * 批量插入
     * @param memoryUtiliDay
     */
    void adds(List<MemoryUtiliDay> memoryUtiliDay);

    void removeMigrationData();

    /**
     * fields is varargs. A call that lists no fields passes an empty array, not null.
     */
    List<MemoryUtiliDay> queryMonitor(List<String> deviceId, Date startTime, Date endTime, String ...fields);

    /**
     * Takes no filter, so it covers the whole day store.
     */
    void dropData();

    /**
     * topN is a boxed Integer, so a null limit compiles and is passed through.
     */
    List<MemoryUtiliDay> selectMonitorTopN(List<String> deviceId, Date startTime, Date endTime, Integer topN);
}
