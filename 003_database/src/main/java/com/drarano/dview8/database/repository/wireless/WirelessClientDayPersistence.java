/*
 * Declares WirelessClientDay storage on the generic String-keyed repository. It provides bulk add,
 * removal by date or by device ids, time-bounded lookups for one device or many, and a top-N
 * count.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessClientDay;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of WirelessClientDay documents.
 */
public interface WirelessClientDayPersistence extends DViewPersistenceRepository<WirelessClientDay, String> {

    void removeByDate(Date date);

    List<WirelessClientDay> selectClientDaysByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    void adds(List<WirelessClientDay> wirelessClientDayEns);

    long removeByDeviceIds(List<String> deviceIds);

    /**
     * List overload of the single-device lookup; it also takes optional field names.
     */
    List<WirelessClientDay> selectClientDaysByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... fields);

    /**
     * Returns String-keyed maps rather than typed records, and takes a count, a Boolean ordering
     * flag and a time range.
     */
    List<Map<String, Object>> countDayWirlessTopN(List<String> deviceIds, Integer topnNum, Boolean desc, Date startTime, Date endTime);
}
