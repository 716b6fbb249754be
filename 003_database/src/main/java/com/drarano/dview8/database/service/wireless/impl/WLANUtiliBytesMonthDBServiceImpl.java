/*
 * Spring service for month-level WLAN byte records, forwarding each call to
 * WLANUtiliBytesMonthPersistence with no other state. Month rows are the target of the
 * Week_To_Month merge and the source of Month_To_Quarter, both run by
 * WLANUtiliBytesHourDBServiceImpl.handleDataMerge. Here only removeByDeviceIds checks its input;
 * every other method passes its arguments to the persistence layer as given.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WLANUtiliBytesMonthPersistence;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesMonthDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WLANUtiliBytesMonthDBServiceImpl implements WLANUtiliBytesMonthDBService {

    /**
     * Injected by Spring; the sole dependency of every method.
     */
    @Autowired
    private WLANUtiliBytesMonthPersistence wlanUtiliBytesMonthPersistence;

    @Override
    public List<WLANUtiliBytesMonth> queryBytesByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return wlanUtiliBytesMonthPersistence.selectBytesByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // No device ids means 0 removed and no delete call.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return wlanUtiliBytesMonthPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        wlanUtiliBytesMonthPersistence.removeMigrationData();
    }

    @Override
    public void adds(List<WLANUtiliBytesMonth> monthList) {
        wlanUtiliBytesMonthPersistence.batchInsert(monthList);
    }

    @Override
    public List<WLANUtiliBytesMonth> queryWLANUtili(List<String> deviceIds, Date startTime, Date endTime, String... columns) {
        // Zero column arguments reach the persistence query as an empty array.
        return wlanUtiliBytesMonthPersistence.queryWLANUtili(deviceIds, startTime, endTime, columns);
    }

    @Override
    public void dropData() {
        wlanUtiliBytesMonthPersistence.dropData();
    }

    @Override
    public List<WLANUtiliBytesMonth> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        // A null topN or desc is passed along as is, because the parameters are boxed types.
        return wlanUtiliBytesMonthPersistence.queryTxTopN(deviceIds, topN, desc, startTime, endTime);
    }

    @Override
    public List<WLANUtiliBytesMonth> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        return wlanUtiliBytesMonthPersistence.queryRxTopN(deviceIds, topN, desc, startTime, endTime);
    }

}
