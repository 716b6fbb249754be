/*
 * Spring service for month-level wireless error-packet rows that hands each call to the injected
 * month persistence bean and keeps no other state. Reads, deletions, batch inserts and the top-N
 * queries over a time range all return the persistence result. Only removeByDeviceIds and adds
 * check their input, and they skip the persistence call when Utils.isEmpty reports the list empty.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsMonthPersistence;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsMonthDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WirelessErrorPacketsMonthDBServiceImpl implements WirelessErrorPacketsMonthDBService {

    /**
     * 注入月级错包数持久层服务
     */
    @Autowired
    private WirelessErrorPacketsMonthPersistence monthPersistence;

    @Override
    public List<WirelessErrorPacketsMonth> queryErrorPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // The device id and both time bounds are passed as given, so any range checking or
        // inclusiveness is decided by the persistence query.
        return monthPersistence.selectErrorPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty device list answers 0 rows deleted, so the delete is not issued with an empty
        // device filter.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }

        return monthPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        monthPersistence.removeMigrationData();
    }

    @Override
    public void adds(List<WirelessErrorPacketsMonth> records) {
        // An empty batch returns before batchInsert, so no insert is attempted for it.
        if (Utils.isEmpty(records)) {
            return;
        }

        monthPersistence.batchInsert(records);
    }

    @Override
    public void dropData() {
        // Unlike removeByDeviceIds, this takes no device filter and returns no count.
        monthPersistence.dropData();
    }

    /**
     * topN, desc and the time range go to the persistence query unchanged. No default or
     * validation is applied here.
     */
    @Override
    public List<WirelessErrorPacketsMonth> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        return monthPersistence.queryTxTopN(deviceIds, topN, desc, startTime, endTime);
    }

    @Override
    public List<WirelessErrorPacketsMonth> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        // Same direct hand-off as queryTxTopN, against the persistence queryRxTopN.
        return monthPersistence.queryRxTopN(deviceIds, topN, desc, startTime, endTime);
    }

}
