/*
 * Declares storage for month-level CustomMonitorDataMonth records. It covers insert and batch
 * insert, deletions by device ids, by records or by category ids with a retention Date, grouped
 * and windowed queries, and a single device-and-category lookup.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataMonth;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for CustomMonitorDataMonth records.
 */
public interface CustomMonitorDataMonthDBService {

    CustomMonitorDataMonth insert(CustomMonitorDataMonth customMonitorDataMonth);

    List<CustomMonitorDataMonth> batchInsert(List<CustomMonitorDataMonth> customMonitorDataMonths);

    long deleteByDeviceIds(List<String> topoIds);

    long deleteByCategoryAndDevId(List<CustomMonitorDataMonth> customMonitorDataMonths);

    /**
     * Takes no arguments, so any grouping covers every stored month record.
     */
    List<CustomMonitorDataMonth> groupByDevAndCategoryId();

    /**
     * Expects the window as two String values rather than Date objects.
     */
    List<CustomMonitorDataMonth> queryByDevOrCategoryId(String startTime, String endTime);

    long deleteByCategoryIdsOrDate(List<String> categoryIds, Date retentionDate);

    CustomMonitorDataMonth queryByDevAndCategoryId(String devId, String categoryId);

    void dropData();

    /**
     * Exists alongside deleteByDeviceIds with the same argument type; only deleteByDeviceIds
     * returns a long.
     */
    void removeByDeviceIds(List<String> devIds);
}
