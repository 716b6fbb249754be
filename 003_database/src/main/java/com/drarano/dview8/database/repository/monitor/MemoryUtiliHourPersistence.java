/*
 * Declares storage operations for hourly memory utilisation records: insert and batch insert,
 * removal by date, by device ids or of migration data, time-range lookups per device or grouped by
 * unit, newest-record and top-N queries, and a generic dataMerge taking two time pairs and two
 * model classes.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;

import java.util.Date;
import java.util.List;

public interface MemoryUtiliHourPersistence {


    /**
     * 删除
     *
     * @param date
     */
    void removeByDate(Date date);




    /**
     * 数据插入
     *
     * @param mvapHour
     */
    MemoryUtiliHour insert(MemoryUtiliHour mvapHour);


    /**
     * 批量数据插入
     *
     * @param mvapHours
     */
    List<MemoryUtiliHour> batchInsert(List<MemoryUtiliHour> mvapHours);

    /**
     * 根据id和时间范围获取内存利用率
     *
     * @param id
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliHour> selectMemoryByDeviceIdAndTime(String id, Date startTime, Date endTime);


    /**
     * 根据id和时间范围、unitId获取内存利用率
     *
     * @param id
     * @param startTime
     * @param endTime
     * @return
     */
    List<MemoryUtiliHour> selectMemoryGroupDeviceIdAndUnitId(String id, Date startTime, Date endTime);

    /**
     * Two overloads share this name: this one returns a single record and takes optional field
     * names, while the one below takes a Long day count and returns a list.
     */
    MemoryUtiliHour selectNewestMemoryByDeviceId(String deviceId, String ...fields);

    List<MemoryUtiliHour> selectMonitorTopN(List<String> swMacId, Date startTime, Date endTime);

    /**
     * 批量删除
     *
     * @param deviceIds
     * @return
     */
    long deleteByDeviceIds(List<String> deviceIds);

    List<MemoryUtiliHour> selectNewestMemoryByDeviceId(String deviceId, Long baseDays);

    void removeMigrationData();

    List<MemoryUtiliHour> queryNewestMonitorByDeviceIds(List<String> deviceId);

    List<MemoryUtiliHour> queryMonitor(List<String> deviceId, Date startTime, Date endTime, String ...fields);

    void dropData();


    /**
     * Unlike selectMonitorTopN above, this top-N variant takes the limit as an argument.
     */
    List<MemoryUtiliHour> queryHourMonitorTopN(List<String> deviceId, Date startTime, Date endTime, Integer topN);

    <T, N> void dataMerge(Date nowTime, Date pastTime, Date nowBeginTime, Date nowEndTime, Class<T> tClass, Class<N> nClass);
}
