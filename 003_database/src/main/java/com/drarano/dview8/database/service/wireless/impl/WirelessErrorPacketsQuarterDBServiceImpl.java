/*
 * Spring service for quarter-level wireless error-packet rows that hands each call to the injected
 * quarter persistence bean and keeps no other state. Time-range reads, top-N queries, deletions
 * and batch inserts return what the persistence layer returns. removeByDeviceIds is the only
 * method that checks its input, answering 0 for an empty device list, while adds passes its
 * records through as given.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsQuarterPersistence;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WirelessErrorPacketsQuarterDBServiceImpl implements WirelessErrorPacketsQuarterDBService {
    /**
     * 注入季度级错包数持久层服务
     */
    @Autowired
    private WirelessErrorPacketsQuarterPersistence quarterPersistence;

    @Override
    public List<WirelessErrorPacketsQuarter> queryErrorPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // The device id and both time bounds are passed as given, so range handling rests with the
        // persistence query.
        return quarterPersistence.selectErrorPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty device list answers 0 rows deleted without calling the persistence delete.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }

        return quarterPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        quarterPersistence.removeMigrationData();
    }

    @Override
    public void adds(List<WirelessErrorPacketsQuarter> records) {
        // Records go to batchInsert with no emptiness check here, so whatever batchInsert does
        // with a null or empty list applies to callers of this method.
        quarterPersistence.batchInsert(records);
    }

    @Override
    public void dropData() {
        // Takes no filter and returns no count, unlike removeByDeviceIds.
        quarterPersistence.dropData();
    }

    /**
     * topN, desc and the time range go to the persistence query unchanged. No default or
     * validation is applied here.
     */
    @Override
    public List<WirelessErrorPacketsQuarter> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        return quarterPersistence.queryTxTopN(deviceIds, topN, desc, startTime, endTime);
    }

    @Override
    public List<WirelessErrorPacketsQuarter> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        // Same direct hand-off as queryTxTopN, against the persistence queryRxTopN.
        return quarterPersistence.queryRxTopN(deviceIds, topN, desc, startTime, endTime);
    }

}
