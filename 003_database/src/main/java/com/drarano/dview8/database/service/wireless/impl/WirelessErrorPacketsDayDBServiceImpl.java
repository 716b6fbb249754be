/*
 * Spring service over WirelessErrorPacketsDayPersistence for daily wireless error-packet
 * statistics. It covers per-device time-range queries, transmit and receive top-N rankings, batch
 * storage, deletion by device ids, removal of migration data and dropping all data. Each method
 * forwards to the persistence bean, and removeByDeviceIds and adds skip the call when their list
 * is empty.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsDayPersistence;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsDayDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 无线错包统计 (天)
 */
@Service
public class WirelessErrorPacketsDayDBServiceImpl implements WirelessErrorPacketsDayDBService {
    @Autowired
    private WirelessErrorPacketsDayPersistence persistence;

    @Override
    public List<WirelessErrorPacketsDay> queryErrorPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return persistence.selectErrorPacketsByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * 根据设备id列表来删除一组无线错包数据
     *
     * @param deviceIds 设备ID列表
     * @return 删除的记录个数
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // Returns 0 for an empty id list; otherwise the count comes from deleteByDeviceIds.
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        return persistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData(){
        persistence.removeMigrationData();
    }

    /**
     * 存储
     */
    @Override
    public void adds(List<WirelessErrorPacketsDay> devs){
        // An empty list does nothing. The method returns nothing either way, so callers cannot
        // tell whether a batch was written.
        if(!Utils.isEmpty(devs)){
            persistence.batchInsert(devs);
        }
    }

    /**
     * 删除所有数据
     */
    @Override
    public void dropData() {
        persistence.dropData();
    }


    /**
     * queryTxTopN and queryRxTopN take the same parameters and forward them as given; neither has
     * an empty-list guard, unlike the hour-level queryHourTxTopN.
     */
    @Override
    public List<WirelessErrorPacketsDay> queryTxTopN(List<String> devIds, Integer topN, Boolean desc,
                                                              Date startTime, Date limitTime) {
        return persistence.queryTxTopN(devIds, topN, desc, startTime, limitTime);
    }

    @Override
    public List<WirelessErrorPacketsDay> queryRxTopN(List<String> devIds, Integer topN, Boolean desc,
                                                     Date startTime, Date limitTime) {
        return persistence.queryRxTopN(devIds, topN, desc, startTime, limitTime);
    }
}
