/*
 * Declares storage for day-level CustomMonitorDataDay records. It covers single and batch insert
 * and deletion by device ids, by the device and category of given records, or by category ids with
 * a retention Date. It also covers grouping, time-window and single-pair lookups.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataDay;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for CustomMonitorDataDay records.
 */
public interface CustomMonitorDataDayDBService {

    CustomMonitorDataDay insert(CustomMonitorDataDay customMonitorDataDay);

    List<CustomMonitorDataDay> batchInsert(List<CustomMonitorDataDay> customMonitorDataDays);

    long deleteByDeviceIds(List<String> topoIds);

    /**
     * Takes whole records instead of id lists, so the device and category to delete come from the
     * passed objects.
     */
    long deleteByCategoryAndDevId(List<CustomMonitorDataDay> customMonitorDataDays);

    List<CustomMonitorDataDay> groupByDevAndCategoryId();

    /**
     * Takes the window bounds as String values, while deleteByCategoryIdsOrDate takes a Date, so
     * callers must supply text here.
     */
    List<CustomMonitorDataDay> queryByDevOrCategoryId(String startTime, String endTime);

    long deleteByCategoryIdsOrDate(List<String> categoryIds, Date retentionDate);

    CustomMonitorDataDay queryByDevAndCategoryId(String devId, String categoryId);

    void dropData();

    /**
     * Sits beside deleteByDeviceIds, which takes the same kind of list but returns a long; this
     * one returns nothing.
     */
    void removeByDeviceIds(List<String> devIds);
}
