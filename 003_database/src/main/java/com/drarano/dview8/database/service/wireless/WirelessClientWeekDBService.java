/*
 * Declares storage calls for WirelessClientWeek records: per-device reads in a time window, batch
 * insert, removal by device ids, and dropData. countWeekWirlessTopN ranks several devices between
 * a start and a limit time, ordered by a Boolean, and returns raw maps.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WirelessClientWeek;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage operations for WirelessClientWeek records.
 */
public interface WirelessClientWeekDBService {

    List<WirelessClientWeek> queryClientWeeksByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void dropData();

    List<Map<String, Object>> countWeekWirlessTopN(List<String> devIds, Integer topN, Boolean desc, Date startTime, Date limitTime);

    void adds(List<WirelessClientWeek> list);
}
