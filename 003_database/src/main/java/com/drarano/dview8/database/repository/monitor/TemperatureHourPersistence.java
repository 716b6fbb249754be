/*
 * Declares storage operations for hourly temperature records: insert and batch insert, removal by
 * date, by device ids or of migration data, time-range lookups per device or grouped by unit,
 * newest-record and top-N queries, and a generic dataMerge taking two time pairs and two model
 * classes.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.TemperatureHour;

import java.util.Date;
import java.util.List;

public interface TemperatureHourPersistence {

    /**
     * 删除
     *
     * @param date
     */
    void removeByDate(Date date);


    TemperatureHour insert(TemperatureHour temperature);

    List<TemperatureHour> batchInsert(List<TemperatureHour> temperatures);


    /**
     * 根据id和时间范围获取温度
     *
     * @param id
     * @param startTime
     * @param endTime
     * @return
     */
    List<TemperatureHour> selectTemperatureByDeviceIdAndTime(String id, Date startTime, Date endTime);


    /**
     * 根据id和时间范围、unitId获取温度
     *
     * @param id
     * @param startTime
     * @param endTime
     * @return
     */
    List<TemperatureHour> selectTemperatureGroupDeviceIdAndUnitId(String id, Date startTime, Date endTime);


    /**
     * This overload returns one record for an id; the Long baseDays form below returns a list.
     */
    TemperatureHour selectNewestTemperatureByDeviceId(String id);

    List<TemperatureHour> selectMonitorTopN(List<String> deviceId, Date startTime, Date endTime);

    List<TemperatureHour> selectMonitor(List<String> deviceId, Date startTime, Date endTime);

    List<TemperatureHour> selectLastTemperatureGroupDeviceIdAndUnitId(String id, Date startTime, Date endTime);

    long deleteByDeviceIds(List<String> deviceIds);

    /**
     * Returns device ids as strings, not records, for the given devices and an Integer pair of
     * temperature bounds.
     */
    List<String> selectByTemperature(List<String> deviceIds, Integer startTemper, Integer endTemper);

    List<TemperatureHour> selectNewestTemperatureByDeviceId(String deviceId, Long baseDays);

    void removeMigrationData();

    List<TemperatureHour> queryNewestMonitorByDeviceIds(List<String> deviceId);

    void dropData();

    /**
     * Like selectTemperatureByDeviceIdAndTime, but for a list of devices, with optional field
     * names to load.
     */
    List<TemperatureHour> queryTemperatureByDeviceIdAndTime(List<String> deviceId, Date startTime, Date endTime, String ...fields);

    <T, N> void dataMerge(Date nowTime, Date pastTime, Date nowBeginTime, Date nowEndTime, Class<T> tClass, Class<N> nClass);
    
}
