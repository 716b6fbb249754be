/*
 * Spring service for quarter-level WLAN byte records that hands each call to
 * WLANUtiliBytesQuarterPersistence. Quarter is the coarsest level: handleDataMerge in
 * WLANUtiliBytesHourDBServiceImpl writes these rows in its Month_To_Quarter merge and has no
 * branch that reads them as a source. Only removeByDeviceIds validates input; queries, batch
 * insert and top-N lookups pass arguments through unchanged.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.WLANUtiliBytesQuarterPersistence;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WLANUtiliBytesQuarterDBServiceImpl implements WLANUtiliBytesQuarterDBService {

    /**
     * Spring-injected persistence that every method here uses.
     */
    @Autowired
    private WLANUtiliBytesQuarterPersistence wlanUtiliBytesQuarterPersistence;

    @Override
    public List<WLANUtiliBytesQuarter> queryBytesByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        return wlanUtiliBytesQuarterPersistence.selectBytesByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty device id list returns 0 without contacting the persistence layer.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return wlanUtiliBytesQuarterPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        wlanUtiliBytesQuarterPersistence.removeMigrationData();
    }

    @Override
    public void adds(List<WLANUtiliBytesQuarter> quarterList) {
        // The batch result is not returned, so callers learn nothing back about the inserted rows.
        wlanUtiliBytesQuarterPersistence.batchInsert(quarterList);
    }

    @Override
    public void dropData() {
        wlanUtiliBytesQuarterPersistence.dropData();
    }

    @Override
    public List<WLANUtiliBytesQuarter> queryWLANUtili(List<String> deviceIds, Date startTime, Date endTime, String... columns) {
        // Calling with no columns sends an empty array, not null, to the query.
        return wlanUtiliBytesQuarterPersistence.queryWLANUtili(deviceIds, startTime, endTime, columns);
    }

    @Override
    public List<WLANUtiliBytesQuarter> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        // topN and desc are forwarded as boxed values, null included.
        return wlanUtiliBytesQuarterPersistence.queryTxTopN(deviceIds, topN, desc, startTime, endTime);
    }

    @Override
    public List<WLANUtiliBytesQuarter> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime) {
        return wlanUtiliBytesQuarterPersistence.queryRxTopN(deviceIds, topN, desc, startTime, endTime);
    }

}
