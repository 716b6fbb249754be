/*
 * Declares WirelessClientWeek storage on the generic String-keyed repository. It provides bulk
 * add, removal by date or by device ids, time-bounded lookups for one device or many, and a top-N
 * count.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessClientWeek;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of WirelessClientWeek documents.
 */
public interface WirelessClientWeekPersistence extends DViewPersistenceRepository<WirelessClientWeek, String> {

    void removeByDate(Date retentionTime);

    List<WirelessClientWeek> selectClientWeeksByDeviceIdAndTime(String deviceId, Date startDate, Date endDate);

    long removeByDeviceIds(List<String> deviceIds);

    /**
     * Multi-device lookup that returns WirelessClientWeek records and accepts optional field
     * names.
     */
    List<WirelessClientWeek> selectClientDaysByDeviceIdAndTime(List<String> deviceIds, Date startDate, Date endDate, String... fields);

    /**
     * Returns String-keyed maps rather than typed records, and takes a limit, a Boolean ordering
     * flag and a time range.
     */
    List<Map<String, Object>> countWeekWirlessTopN(List<String> deviceIds, Integer limit, Boolean isDesc, Date beginTime, Date endTime);

    void adds(List<WirelessClientWeek> list);
}
