/*
 * Spring service for quarterly fan records, with each call delegated to FanQuarterPersistence.
 * Apart from the empty-list guard on removeByDeviceIds, arguments reach the persistence layer
 * exactly as the caller gave them.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.FanQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.FanQuarterPersistence;
import com.drarano.dview8.database.service.monitor.FanQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 
 * <summary>
 * <para>Title: FanQuarterDBServiceImpl</para>
 * </summary>
 **/
@Service
public class FanQuarterDBServiceImpl implements FanQuarterDBService {

    /**
     * Injected by Spring; every method works through this reference alone.
     */
    @Autowired
    private FanQuarterPersistence fanQuarterPersistence;

    @Override
    public List<FanQuarter> queryFanByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return fanQuarterPersistence.selectFanByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * Forwards the device id and range to the grouped select without checking the id.
     */
    @Override
    public List<FanQuarter> queryFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        return fanQuarterPersistence.selectFanGroupDeviceIdAndUnitId(deviceId,startTime,endTime);
    }

    /**
     * An empty device list, as judged by Utils.isEmpty, returns 0 and issues no delete.
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds))
            return 0;
        return fanQuarterPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void dropData() {
        fanQuarterPersistence.dropData();
    }

    /**
     * The overload with a device list and optional unitIds is forwarded as a whole; an empty
     * unitIds arrives as an empty array.
     */
    @Override
    public List<FanQuarter> queryFanByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... unitIds) {
        return fanQuarterPersistence.queryFanByDeviceIdAndTime(deviceIds, startTime, endTime, unitIds);
    }

    /**
     * The Integer limit is forwarded as is, so null reaches the persistence query.
     */
    @Override
    public List<FanQuarter> queryQuarterMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit) {
        return fanQuarterPersistence.queryQuarterMonitorTopN(deviceIds, startTime, endTime, limit);
    }
}
