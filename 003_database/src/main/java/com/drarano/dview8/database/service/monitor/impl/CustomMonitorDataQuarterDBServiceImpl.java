/*
 * Stores, queries and deletes quarter-level CustomMonitorDataQuarter records, the final target of
 * the roll-up chain in the hour service, by forwarding every call to the injected
 * CustomMonitorDataQuarterPersistence. Only removeByDeviceIds screens its argument; the other
 * methods pass arguments, null or empty ones included, through unchanged and return what the
 * persistence returns.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.CustomMonitorDataQuarterPersistence;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomMonitorDataQuarterDBServiceImpl implements CustomMonitorDataQuarterDBService {

    @Autowired
    private CustomMonitorDataQuarterPersistence customMonitorDataQuarterPersistence;

    @Override
    public CustomMonitorDataQuarter insert(CustomMonitorDataQuarter customMonitorDataQuarter) {
        // No null guard here, unlike the chassis services, so a null record reaches the
        // persistence.
        return customMonitorDataQuarterPersistence.insert(customMonitorDataQuarter);
    }

    @Override
    public List<CustomMonitorDataQuarter> batchInsert(List<CustomMonitorDataQuarter> customMonitorDataQuarters) {
        // An empty or null list is forwarded too; the persistence's list is returned.
        return customMonitorDataQuarterPersistence.batchInsert(customMonitorDataQuarters);
    }

    @Override
    public long deleteByDeviceIds(List<String> topoIds) {
        // Unscreened: an empty topoIds list still triggers the persistence delete, and its count
        // is returned.
        return customMonitorDataQuarterPersistence.deleteByDeviceIds(topoIds);
    }

    @Override
    public long deleteByCategoryAndDevId(List<CustomMonitorDataQuarter> customMonitorDataQuarters) {
        // Each record is handed over whole; matching rows to delete is left to the persistence.
        return customMonitorDataQuarterPersistence.deleteByCategoryAndDevId(customMonitorDataQuarters);
    }

    @Override
    public List<CustomMonitorDataQuarter> groupByDevAndCategoryId() {
        return customMonitorDataQuarterPersistence.groupByDevAndCategoryId();
    }

    @Override
    public List<CustomMonitorDataQuarter> queryByDevOrCategoryId(String startTime, String endTime) {
        // startTime and endTime are strings and are passed on without parsing, so their format
        // must suit the persistence query.
        return customMonitorDataQuarterPersistence.queryByDevOrCategoryId(startTime, endTime);
    }

    @Override
    public long deleteByCategoryIdsOrDate(List<String> categoryIds, Date retentionDate) {
        // retentionDate and the category list reach the persistence unchanged; no defaulting
        // happens here.
        return customMonitorDataQuarterPersistence.deleteByCategoryIdsOrDate(categoryIds, retentionDate);
    }

    @Override
    public CustomMonitorDataQuarter queryByDevAndCategoryId(String devId, String categoryId) {
        return customMonitorDataQuarterPersistence.queryByDevAndCategoryId(devId, categoryId);
    }

    @Override
    public void dropData() {
        customMonitorDataQuarterPersistence.dropData();
    }

    @Override
    public void removeByDeviceIds(List<String> devIds) {
        // Only a non-empty id list triggers removal, and the method reports no count.
        if (!Utils.isEmpty(devIds)) {
            customMonitorDataQuarterPersistence.removeByDeviceIds(devIds);
        }
    }

}
