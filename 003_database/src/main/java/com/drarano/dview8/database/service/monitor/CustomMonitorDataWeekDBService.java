/*
 * Declares storage for week-level CustomMonitorDataWeek records. It covers single and batch
 * insert, deletions by device ids, by records or by category ids with a retention Date, grouping
 * across all records, windowed queries with String bounds, and a device-and-category lookup.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataWeek;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for CustomMonitorDataWeek records.
 */
public interface CustomMonitorDataWeekDBService {

    CustomMonitorDataWeek insert(CustomMonitorDataWeek customMonitorDataWeek);

    List<CustomMonitorDataWeek> batchInsert(List<CustomMonitorDataWeek> customMonitorDataWeeks);

    long deleteByDeviceIds(List<String> topoIds);

    long deleteByCategoryAndDevId(List<CustomMonitorDataWeek> customMonitorDataWeeks);

    /**
     * Has no parameters, so the grouping applies to the whole week set.
     */
    List<CustomMonitorDataWeek> groupByDevAndCategoryId();

    List<CustomMonitorDataWeek> queryByDevOrCategoryId(String startTime, String endTime);

    long deleteByCategoryIdsOrDate(List<String> categoryIds, Date retentionDate);

    /**
     * Returns one record rather than a list for the given device and category pair.
     */
    CustomMonitorDataWeek queryByDevAndCategoryId(String devId, String categoryId);

    void dropData();

    /**
     * Duplicates the argument type of deleteByDeviceIds but returns void instead of a long.
     */
    void removeByDeviceIds(List<String> devIds);
}
