/*
 * Stores, queries and deletes day-level CustomMonitorDataDay records by forwarding each call to
 * the injected CustomMonitorDataDayPersistence and returning its result. Only removeByDeviceIds
 * screens its argument; every other method passes its arguments, null or empty ones included, to
 * the persistence unchanged.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.CustomMonitorDataDayPersistence;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataDayDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomMonitorDataDayDBServiceImpl implements CustomMonitorDataDayDBService {

    @Autowired
    private CustomMonitorDataDayPersistence customMonitorDataDayPersistence;

    @Override
    public CustomMonitorDataDay insert(CustomMonitorDataDay customMonitorDataDay) {
        // No null check here, so a null record goes straight to the persistence.
        return customMonitorDataDayPersistence.insert(customMonitorDataDay);
    }

    @Override
    public List<CustomMonitorDataDay> batchInsert(List<CustomMonitorDataDay> customMonitorDataDays) {
        return customMonitorDataDayPersistence.batchInsert(customMonitorDataDays);
    }

    @Override
    public long deleteByDeviceIds(List<String> topoIds) {
        // Unlike removeByDeviceIds below, there is no empty check here: an empty or null topoIds
        // list reaches the persistence as given, and its count is returned.
        return customMonitorDataDayPersistence.deleteByDeviceIds(topoIds);
    }

    @Override
    public long deleteByCategoryAndDevId(List<CustomMonitorDataDay> customMonitorDataDays) {
        // The records are handed over whole, so which of their fields select the rows to delete is
        // left to the persistence.
        return customMonitorDataDayPersistence.deleteByCategoryAndDevId(customMonitorDataDays);
    }

    @Override
    public List<CustomMonitorDataDay> groupByDevAndCategoryId() {
        return customMonitorDataDayPersistence.groupByDevAndCategoryId();
    }

    @Override
    public List<CustomMonitorDataDay> queryByDevOrCategoryId(String startTime, String endTime) {
        // startTime and endTime are strings, not Dates, and are forwarded without parsing or
        // validation.
        return customMonitorDataDayPersistence.queryByDevOrCategoryId(startTime, endTime);
    }

    @Override
    public long deleteByCategoryIdsOrDate(List<String> categoryIds, Date retentionDate) {
        // Both the category list and retentionDate are forwarded untouched; this method checks
        // neither against the other nor against the current time.
        return customMonitorDataDayPersistence.deleteByCategoryIdsOrDate(categoryIds, retentionDate);
    }

    @Override
    public CustomMonitorDataDay queryByDevAndCategoryId(String devId, String categoryId) {
        return customMonitorDataDayPersistence.queryByDevAndCategoryId(devId, categoryId);
    }

    @Override
    public void dropData() {
        customMonitorDataDayPersistence.dropData();
    }

    @Override
    public void removeByDeviceIds(List<String> devIds) {
        // Removal runs only for a non-empty id list and, unlike deleteByDeviceIds, returns no
        // count.
        if (!Utils.isEmpty(devIds)) {
            customMonitorDataDayPersistence.removeByDeviceIds(devIds);
        }
    }

}
