/*
 * Spring service for day-level WLAN packet records, delegating each call to
 * WLANUtiliPacketsDayPersistence. It mirrors the byte day service but has no queryWLANUtili, and
 * the handleDataMerge shown in the hour byte service names only byte classes, not these. Only
 * removeByDeviceIds guards its input before calling the persistence layer.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsDayPersistence;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsDayDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WLANUtiliPacketsDayDBServiceImpl implements WLANUtiliPacketsDayDBService {

    /**
     * Injected by Spring; every method depends on it.
     */
    @Autowired
    private WLANUtiliPacketsDayPersistence wlanUtiliPacketsDayPersistence;

    @Override
    public List<WLANUtiliPacketsDay> queryPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return wlanUtiliPacketsDayPersistence.selectPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty device id list gives 0 and no delete.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return wlanUtiliPacketsDayPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        wlanUtiliPacketsDayPersistence.removeMigrationData();
    }

    @Override
    public void adds(List<WLANUtiliPacketsDay> dayList) {
        // Whatever batchInsert returns is dropped, so this method reports nothing back.
        wlanUtiliPacketsDayPersistence.batchInsert(dayList);
    }

    @Override
    public void dropData() {
        wlanUtiliPacketsDayPersistence.dropData();
    }

    @Override
    public List<WLANUtiliPacketsDay> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        // topN and desc are boxed, so null values pass straight to the persistence query.
        return wlanUtiliPacketsDayPersistence.queryTxTopN(deviceIds, topN, desc, startTime, endTime);
    }

    @Override
    public List<WLANUtiliPacketsDay> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        return wlanUtiliPacketsDayPersistence.queryRxTopN(deviceIds, topN, desc, startTime, endTime);
    }

}
