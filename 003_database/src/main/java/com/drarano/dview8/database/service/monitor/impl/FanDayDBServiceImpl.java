/*
 * Spring service for daily fan records that forwards queries and deletes to FanDayPersistence.
 * Only removeByDeviceIds looks at its input: an empty device list returns 0 with no database call,
 * while the other methods pass their arguments on as given.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.FanDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.FanDayPersistence;
import com.drarano.dview8.database.service.monitor.FanDayDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 
 * <summary>
 * <para>Title: FanDayDBServiceImpl</para>
 * </summary>
 **/
@Service
public class FanDayDBServiceImpl implements FanDayDBService {

    /**
     * Injected by Spring; the only state, shared by every method.
     */
    @Autowired
    private FanDayPersistence fanDayPersistence;

    /**
     * Forwards to the persistence select method. The overload below, which takes a device list and
     * optional unitIds, goes to a different persistence method.
     */
    @Override
    public List<FanDay> queryFanByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return fanDayPersistence.selectFanByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<FanDay> queryFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        return fanDayPersistence.selectFanGroupDeviceIdAndUnitId(deviceId,startTime,endTime);
    }

    /**
     * When Utils.isEmpty reports the list empty, the method returns 0 and issues no delete.
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds))
            return 0;
        return fanDayPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void dropData() {
        fanDayPersistence.dropData();
    }

    @Override
    public List<FanDay> queryFanByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... unitIds) {
        return fanDayPersistence.queryFanByDeviceIdAndTime(deviceIds, startTime, endTime, unitIds);
    }

    /**
     * The limit is an Integer and is passed on as is, null included.
     */
    @Override
    public List<FanDay> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit) {
        return fanDayPersistence.queryMonitorTopN(deviceIds, startTime, endTime, limit);
    }
}
