/*
 * Spring service for weekly fan records that delegates to FanWeekPersistence. It checks input only
 * in removeByDeviceIds, returning 0 for an empty list instead of calling the database.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.FanWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.FanWeekPersistence;
import com.drarano.dview8.database.service.monitor.FanWeekDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 
 * <summary>
 * <para>Title: FanWeekDBServiceImpl</para>
 * </summary>
 **/
@Service
public class FanWeekDBServiceImpl implements FanWeekDBService {

    /**
     * Injected by Spring; the sole state of the class.
     */
    @Autowired
    private FanWeekPersistence fanWeekPersistence;

    /**
     * The id and range go straight to the select, so an empty deviceId is not caught here.
     */
    @Override
    public List<FanWeek> queryFanByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return fanWeekPersistence.selectFanByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<FanWeek> queryFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        return fanWeekPersistence.selectFanGroupDeviceIdAndUnitId(deviceId,startTime,endTime);
    }

    /**
     * Utils.isEmpty guards the delete; an empty list gives 0 removed rows.
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds))
            return 0;
        return fanWeekPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void dropData() {
        fanWeekPersistence.dropData();
    }

    /**
     * Forwards the device list, the range and any unitIds; with no unitIds the array is empty, not
     * null.
     */
    @Override
    public List<FanWeek> queryFanByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... unitIds) {
        return fanWeekPersistence.queryFanByDeviceIdAndTime(deviceIds, startTime, endTime, unitIds);
    }

    /**
     * The limit is an Integer and passes through unchecked.
     */
    @Override
    public List<FanWeek> queryWeekMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit) {
        return fanWeekPersistence.queryWeekMonitorTopN(deviceIds, startTime, endTime, limit);
    }
}
