/*
 * Stores, queries and deletes month-level CustomMonitorDataMonth records by forwarding every call
 * to the injected CustomMonitorDataMonthPersistence. This type is named as the target class of the
 * week-to-month merge and the source class of the month-to-quarter merge in the hour service. Only
 * removeByDeviceIds checks its input; every other method forwards its arguments unchanged and
 * returns the persistence's result.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.CustomMonitorDataMonthPersistence;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataMonthDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomMonitorDataMonthDBServiceImpl implements CustomMonitorDataMonthDBService {

    @Autowired
    private CustomMonitorDataMonthPersistence customMonitorDataMonthPersistence;

    @Override
    public CustomMonitorDataMonth insert(CustomMonitorDataMonth customMonitorDataMonth) {
        // A null record is forwarded without a check.
        return customMonitorDataMonthPersistence.insert(customMonitorDataMonth);
    }

    @Override
    public List<CustomMonitorDataMonth> batchInsert(List<CustomMonitorDataMonth> customMonitorDataMonths) {
        return customMonitorDataMonthPersistence.batchInsert(customMonitorDataMonths);
    }

    @Override
    public long deleteByDeviceIds(List<String> topoIds) {
        // topoIds goes through even when empty or null, and the persistence's deleted count comes
        // back; removeByDeviceIds is the guarded variant.
        return customMonitorDataMonthPersistence.deleteByDeviceIds(topoIds);
    }

    @Override
    public long deleteByCategoryAndDevId(List<CustomMonitorDataMonth> customMonitorDataMonths) {
        // Whole records are passed, so the persistence decides which of their fields match rows to
        // delete.
        return customMonitorDataMonthPersistence.deleteByCategoryAndDevId(customMonitorDataMonths);
    }

    @Override
    public List<CustomMonitorDataMonth> groupByDevAndCategoryId() {
        return customMonitorDataMonthPersistence.groupByDevAndCategoryId();
    }

    @Override
    public List<CustomMonitorDataMonth> queryByDevOrCategoryId(String startTime, String endTime) {
        // The time bounds stay strings and are neither parsed nor ordered here.
        return customMonitorDataMonthPersistence.queryByDevOrCategoryId(startTime, endTime);
    }

    @Override
    public long deleteByCategoryIdsOrDate(List<String> categoryIds, Date retentionDate) {
        // The category list and retentionDate are passed as given; nothing here validates either
        // one.
        return customMonitorDataMonthPersistence.deleteByCategoryIdsOrDate(categoryIds, retentionDate);
    }

    @Override
    public CustomMonitorDataMonth queryByDevAndCategoryId(String devId, String categoryId) {
        // A single record is returned for the device and category pair, straight from the
        // persistence.
        return customMonitorDataMonthPersistence.queryByDevAndCategoryId(devId, categoryId);
    }

    @Override
    public void dropData() {
        customMonitorDataMonthPersistence.dropData();
    }

    @Override
    public void removeByDeviceIds(List<String> devIds) {
        // An empty or absent id list skips the call entirely; no count is returned either way.
        if (!Utils.isEmpty(devIds)) {
            customMonitorDataMonthPersistence.removeByDeviceIds(devIds);
        }
    }

}
