/*
 * Declares WirelessClientMonth storage on the generic String-keyed repository. It provides bulk
 * add, removal by date or by device ids, time-bounded lookups for one device or many, and a top-N
 * count.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.WirelessClientMonth;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of WirelessClientMonth documents.
 */
public interface WirelessClientMonthPersistence extends DViewPersistenceRepository<WirelessClientMonth, String> {

    void removeByDate(Date removeDate);

    List<WirelessClientMonth> selectClientMonthsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    /**
     * Multi-device lookup that returns WirelessClientMonth records and accepts optional field
     * names.
     */
    List<WirelessClientMonth> selectClientDaysByDeviceIdAndTime(List<String> deviceId, Date startTime, Date endTime, String... fields);

    /**
     * Returns String-keyed maps rather than typed records, and takes a count, a Boolean ordering
     * flag and a time range.
     */
    List<Map<String, Object>> countMonthWirlessTopN(List<String> deviceId, Integer topNum, Boolean desc, Date startTime, Date endTime);

    void adds(List<WirelessClientMonth> addCollection);
}
