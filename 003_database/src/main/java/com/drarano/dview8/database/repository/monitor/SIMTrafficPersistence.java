/*
 * Declares storage operations for hourly SIM traffic records: insert and batch insert, removal by
 * date, by device ids or of migration data, the latest record of one device, a time-range query
 * for one device, and a generic dataMerge.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.SIMTrafficHour;

import java.util.Date;
import java.util.List;

public interface SIMTrafficPersistence {

    /**
     * 删除
     *
     * @param date
     */
    void removeByDate(Date date);

    SIMTrafficHour insert(SIMTrafficHour simTrafficHour);

    List<SIMTrafficHour> batchInsert(List<SIMTrafficHour> simTrafficHours);


    long deleteByDeviceIds(List<String> deviceIds);

    void removeMigrationData();

    SIMTrafficHour queryLatest(String deviceId);

    List<SIMTrafficHour> queryMonitor(String deviceId, Date startTime, Date endTime);

    void dropData();

    <T, N> void dataMerge(Date nowTime, Date pastTime, Date nowBeginTime, Date nowEndTime, Class<T> tClass, Class<N> nClass);
}
