/*
 * Spring service for daily flash usage records that forwards queries and deletes to
 * FlashUtiliDayPersistence. Only removeByDeviceIds checks its input: an empty device list returns
 * 0 and skips the database call.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.FlashUtiliDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.FlashUtiliDayPersistence;
import com.drarano.dview8.database.service.monitor.FlashUtiliDayDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 
 * <summary>
 * <para>Title: FlashUtiliDayDBServiceImpl</para>
 * </summary>
 **/
@Service
public class FlashUtiliDayDBServiceImpl implements FlashUtiliDayDBService {

    /**
     * Injected by Spring; every method delegates through it.
     */
    @Autowired
    private FlashUtiliDayPersistence flashUtiliDayPersistence;

    /**
     * No check on deviceId; the select receives it and the range as given.
     */
    @Override
    public List<FlashUtiliDay> queryFlashByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return flashUtiliDayPersistence.selectFlashByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<FlashUtiliDay> queryFlashGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        return flashUtiliDayPersistence.selectFlashGroupDeviceIdAndUnitId(deviceId,startTime,endTime);
    }

    /**
     * When Utils.isEmpty reports the list empty, 0 is returned and no delete runs.
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds))
            return 0;
        return flashUtiliDayPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void dropData() {
        flashUtiliDayPersistence.dropData();
    }

    /**
     * The limit is forwarded untouched; the ordering and cut-off come from the persistence query.
     */
    @Override
    public List<FlashUtiliDay> queryDayMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit) {
        return flashUtiliDayPersistence.queryDayMonitorTopN(deviceIds, startTime, endTime, limit);
    }
}
