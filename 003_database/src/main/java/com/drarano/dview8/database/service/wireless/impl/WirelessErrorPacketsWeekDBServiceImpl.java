/*
 * Spring service for week-level wireless error-packet rows that hands each call to the injected
 * week persistence bean and keeps no other state. Time-range reads, top-N queries, deletions and
 * batch inserts return what the persistence layer returns. removeByDeviceIds and adds check their
 * list first; for an empty list they return at once, with 0 or nothing, instead of calling
 * persistence.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsWeekPersistence;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsWeekDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WirelessErrorPacketsWeekDBServiceImpl implements WirelessErrorPacketsWeekDBService {
    /**
     * 注入周级错包数持久层服务
     */
    @Autowired
    private WirelessErrorPacketsWeekPersistence weekPersistence;

    @Override
    public List<WirelessErrorPacketsWeek> queryErrorPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // The device id and both time bounds are passed as given, so range handling rests with the
        // persistence query.
        return weekPersistence.selectErrorPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty device list answers 0 rows deleted, so no delete runs with an empty device
        // filter.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }

        return weekPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        weekPersistence.removeMigrationData();
    }

    @Override
    public void adds(List<WirelessErrorPacketsWeek> records) {
        // An empty batch returns before batchInsert, so no insert is attempted.
        if (Utils.isEmpty(records)) {
            return;
        }

        weekPersistence.batchInsert(records);
    }

    @Override
    public void dropData() {
        // Takes no filter and returns no count, unlike removeByDeviceIds.
        weekPersistence.dropData();
    }

    /**
     * topN, desc and the time range go to the persistence query unchanged. No default is applied
     * here.
     */
    @Override
    public List<WirelessErrorPacketsWeek> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        return weekPersistence.queryTxTopN(deviceIds, topN, desc, startTime, endTime);
    }

    @Override
    public List<WirelessErrorPacketsWeek> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        // Same direct hand-off as queryTxTopN, against the persistence queryRxTopN.
        return weekPersistence.queryRxTopN(deviceIds, topN, desc, startTime, endTime);
    }

}
