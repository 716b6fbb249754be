/*
 * Spring service for monthly fan records that forwards queries and deletes to FanMonthPersistence.
 * The only input check is in removeByDeviceIds, where an empty device list returns 0 with no
 * database call.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.FanMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.FanMonthPersistence;
import com.drarano.dview8.database.service.monitor.FanMonthDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 
 * <summary>
 * <para>Title: FanMonthDBServiceImpl</para>
 * </summary>
 **/
@Service
public class FanMonthDBServiceImpl implements FanMonthDBService {

    /**
     * Injected by Spring; the class's only state, used by every method.
     */
    @Autowired
    private FanMonthPersistence fanMonthPersistence;

    /**
     * No empty-id check here, unlike the hourly service, so an empty deviceId reaches the select.
     */
    @Override
    public List<FanMonth> queryFanByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return fanMonthPersistence.selectFanByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<FanMonth> queryFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        return fanMonthPersistence.selectFanGroupDeviceIdAndUnitId(deviceId,startTime,endTime);
    }

    /**
     * Utils.isEmpty decides emptiness; an empty list reports 0 rows removed without touching the
     * database.
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds))
            return 0;
        return fanMonthPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void dropData() {
        fanMonthPersistence.dropData();
    }

    /**
     * The varargs unitIds may be empty; it is forwarded as an array together with the device list
     * and range.
     */
    @Override
    public List<FanMonth> queryFanByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... unitIds) {
        return fanMonthPersistence.queryFanByDeviceIdAndTime(deviceIds, startTime, endTime, unitIds);
    }

    /**
     * The limit and the list are passed through untouched, and the ranking is done by the
     * persistence query.
     */
    @Override
    public List<FanMonth> queryMonthMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit) {
        return fanMonthPersistence.queryMonthMonitorTopN(deviceIds, startTime, endTime, limit);
    }
}
