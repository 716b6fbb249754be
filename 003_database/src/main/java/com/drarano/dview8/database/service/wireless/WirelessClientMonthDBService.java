/*
 * Declares storage calls for WirelessClientMonth records: per-device reads in a time window, batch
 * insert, removal by device ids, and dropData. countMonthWirlessTopN ranks several devices between
 * a start and a limit time, ordered by a Boolean, and returns raw maps.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WirelessClientMonth;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage operations for WirelessClientMonth records.
 */
public interface WirelessClientMonthDBService {

    List<WirelessClientMonth> queryClientMonthsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void dropData();

    List<Map<String, Object>> countMonthWirlessTopN(List<String> devIds, Integer topN, Boolean desc, Date startTime, Date limitTime);

    void adds(List<WirelessClientMonth> list);
}
