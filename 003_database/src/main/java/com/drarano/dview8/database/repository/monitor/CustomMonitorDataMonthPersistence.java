/*
 * Declares storage for monthly custom monitor data keyed by String ids, with the same methods as
 * the day, week and quarter repositories: grouping by device and category, lookups by either id or
 * both, and several ways to delete.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataMonth;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of CustomMonitorDataMonth documents.
 */
public interface CustomMonitorDataMonthPersistence extends DViewPersistenceRepository<CustomMonitorDataMonth, String> {

    void removeByDate(Date date);

    long deleteByDeviceIds(List<String> devIds);

    long deleteByCategoryAndDevId(List<CustomMonitorDataMonth> dataMonthList);

    List<CustomMonitorDataMonth> groupByDevAndCategoryId();

    List<CustomMonitorDataMonth> queryByDevOrCategoryId(String devId, String categoryId);

    /**
     * Returns one record for a device and category pair, where queryByDevOrCategoryId returns a
     * list.
     */
    CustomMonitorDataMonth queryByDevAndCategoryId(String devId, String categoryId);

    /**
     * Takes a list of category ids and a single Date cutoff in one call and returns a long, unlike
     * removeByDate, which takes only the Date and returns nothing.
     */
    long deleteByCategoryIdsOrDate(List<String> categoryIds, Date beforeTime);

    void removeByDeviceIds(List<String> devIds);
}
