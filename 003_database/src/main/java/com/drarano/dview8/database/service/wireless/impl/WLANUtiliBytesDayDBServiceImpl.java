/*
 * Spring service for day-level WLAN byte records that delegates each call to
 * WLANUtiliBytesDayPersistence. Only removeByDeviceIds guards its input, so the queries, batch
 * insert and top-N lookups hand null or empty arguments to the persistence layer unchanged. Day
 * rows are also written and read outside this class:
 * WLANUtiliBytesHourDBServiceImpl.handleDataMerge fills them in its Hour_To_Day merge and reads
 * them in its Day_To_Week merge.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WLANUtiliBytesDayPersistence;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesDayDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WLANUtiliBytesDayDBServiceImpl implements WLANUtiliBytesDayDBService {

    @Autowired
    private WLANUtiliBytesDayPersistence wlanUtiliBytesDayPersistence;

    @Override
    public List<WLANUtiliBytesDay> queryBytesByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return wlanUtiliBytesDayPersistence.selectBytesByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty device id list returns 0 without calling the delete.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return wlanUtiliBytesDayPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        wlanUtiliBytesDayPersistence.removeMigrationData();
    }

    @Override
    public void adds(List<WLANUtiliBytesDay> dayList) {
        wlanUtiliBytesDayPersistence.batchInsert(dayList);
    }

    @Override
    public List<WLANUtiliBytesDay> queryWLANUtili(List<String> deviceIds, Date startTime, Date endTime, String... columns) {
        // The columns varargs arrive as an array; a call with no columns passes an empty array,
        // not null.
        return wlanUtiliBytesDayPersistence.queryWLANUtili(deviceIds, startTime, endTime, columns);
    }

    @Override
    public void dropData() {
        wlanUtiliBytesDayPersistence.dropData();
    }

    @Override
    public List<WLANUtiliBytesDay> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        // topN and desc are boxed, so a null value reaches the persistence query unchanged.
        return wlanUtiliBytesDayPersistence.queryTxTopN(deviceIds, topN, desc, startTime, endTime);
    }

    @Override
    public List<WLANUtiliBytesDay> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        return wlanUtiliBytesDayPersistence.queryRxTopN(deviceIds, topN, desc, startTime, endTime);
    }

}
