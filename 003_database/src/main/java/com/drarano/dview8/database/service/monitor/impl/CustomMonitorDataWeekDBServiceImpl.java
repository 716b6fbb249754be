/*
 * Stores, queries and deletes week-level CustomMonitorDataWeek records through the injected
 * CustomMonitorDataWeekPersistence. The hour service names this type as the target of the
 * day-to-week merge and the source of the week-to-month merge. Apart from removeByDeviceIds, which
 * skips empty input, each method forwards its arguments unchanged and returns the persistence's
 * result.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.CustomMonitorDataWeekPersistence;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataWeekDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomMonitorDataWeekDBServiceImpl implements CustomMonitorDataWeekDBService {

    @Autowired
    private CustomMonitorDataWeekPersistence customMonitorDataWeekPersistence;

    @Override
    public CustomMonitorDataWeek insert(CustomMonitorDataWeek customMonitorDataWeek) {
        // A null record is not intercepted and goes to the persistence as is.
        return customMonitorDataWeekPersistence.insert(customMonitorDataWeek);
    }

    @Override
    public List<CustomMonitorDataWeek> batchInsert(List<CustomMonitorDataWeek> customMonitorDataWeeks) {
        return customMonitorDataWeekPersistence.batchInsert(customMonitorDataWeeks);
    }

    @Override
    public long deleteByDeviceIds(List<String> topoIds) {
        // No empty check, so even an empty topoIds list reaches the persistence; the deleted count
        // is returned.
        return customMonitorDataWeekPersistence.deleteByDeviceIds(topoIds);
    }

    @Override
    public long deleteByCategoryAndDevId(List<CustomMonitorDataWeek> customMonitorDataWeeks) {
        // Records are passed whole; which fields pick the rows is the persistence's concern.
        return customMonitorDataWeekPersistence.deleteByCategoryAndDevId(customMonitorDataWeeks);
    }

    @Override
    public List<CustomMonitorDataWeek> groupByDevAndCategoryId() {
        return customMonitorDataWeekPersistence.groupByDevAndCategoryId();
    }

    @Override
    public List<CustomMonitorDataWeek> queryByDevOrCategoryId(String startTime, String endTime) {
        // Both bounds are strings, forwarded without validation or parsing.
        return customMonitorDataWeekPersistence.queryByDevOrCategoryId(startTime, endTime);
    }

    @Override
    public long deleteByCategoryIdsOrDate(List<String> categoryIds, Date retentionDate) {
        // The category list and retentionDate go through unchanged, with no check here.
        return customMonitorDataWeekPersistence.deleteByCategoryIdsOrDate(categoryIds, retentionDate);
    }

    @Override
    public CustomMonitorDataWeek queryByDevAndCategoryId(String devId, String categoryId) {
        // One record for the device and category pair is returned directly from the persistence.
        return customMonitorDataWeekPersistence.queryByDevAndCategoryId(devId, categoryId);
    }

    @Override
    public void dropData() {
        customMonitorDataWeekPersistence.dropData();
    }

    @Override
    public void removeByDeviceIds(List<String> devIds) {
        // Removal is skipped for an empty or absent list, and nothing is returned.
        if (!Utils.isEmpty(devIds)) {
            customMonitorDataWeekPersistence.removeByDeviceIds(devIds);
        }
    }

}
