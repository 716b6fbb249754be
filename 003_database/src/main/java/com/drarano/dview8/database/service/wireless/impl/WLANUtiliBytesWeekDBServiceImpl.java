/*
 * Spring service for week-level WLAN byte records backed by WLANUtiliBytesWeekPersistence. Week
 * rows are produced by the Day_To_Week merge and consumed by the Week_To_Month merge in
 * WLANUtiliBytesHourDBServiceImpl.handleDataMerge. Input is checked only in removeByDeviceIds;
 * every other method delegates its arguments untouched.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WLANUtiliBytesWeekPersistence;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesWeekDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WLANUtiliBytesWeekDBServiceImpl implements WLANUtiliBytesWeekDBService {

    /**
     * Set by Spring injection and used by every method.
     */
    @Autowired
    private WLANUtiliBytesWeekPersistence wlanUtiliBytesWeekPersistence;

    @Override
    public List<WLANUtiliBytesWeek> queryBytesByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return wlanUtiliBytesWeekPersistence.selectBytesByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // Returns 0 for absent or empty ids and skips the delete.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return wlanUtiliBytesWeekPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        wlanUtiliBytesWeekPersistence.removeMigrationData();
    }

    @Override
    public void adds(List<WLANUtiliBytesWeek> weekList) {
        // The return of batchInsert, if any, is discarded here.
        wlanUtiliBytesWeekPersistence.batchInsert(weekList);
    }

    @Override
    public List<WLANUtiliBytesWeek> queryWLANUtili(List<String> deviceIds, Date startTime, Date endTime, String... columns) {
        // With no column arguments the persistence layer receives an empty array.
        return wlanUtiliBytesWeekPersistence.queryWLANUtili(deviceIds, startTime, endTime, columns);
    }

    @Override
    public void dropData() {
        wlanUtiliBytesWeekPersistence.dropData();
    }

    @Override
    public List<WLANUtiliBytesWeek> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        // Boxed topN and desc go through unchanged, so null is left to the persistence query.
        return wlanUtiliBytesWeekPersistence.queryTxTopN(deviceIds, topN, desc, startTime, endTime);
    }

    @Override
    public List<WLANUtiliBytesWeek> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        return wlanUtiliBytesWeekPersistence.queryRxTopN(deviceIds, topN, desc, startTime, endTime);
    }

}
