/*
 * Declares storage for quarter-level CustomMonitorDataQuarter records. It uses the same operations
 * as the other custom monitor data periods: insert, batch insert, deletions by device ids, by
 * records or by category ids with a retention Date, grouping, windowed queries and a
 * device-and-category lookup.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataQuarter;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for CustomMonitorDataQuarter records.
 */
public interface CustomMonitorDataQuarterDBService {

    CustomMonitorDataQuarter insert(CustomMonitorDataQuarter customMonitorDataQuarter);

    List<CustomMonitorDataQuarter> batchInsert(List<CustomMonitorDataQuarter> customMonitorDataQuarters);

    long deleteByDeviceIds(List<String> topoIds);

    /**
     * Takes records rather than ids, so each passed object supplies the device and category pair
     * to match.
     */
    long deleteByCategoryAndDevId(List<CustomMonitorDataQuarter> customMonitorDataQuarters);

    List<CustomMonitorDataQuarter> groupByDevAndCategoryId();

    /**
     * The time bounds are String values, unlike the Date retention argument of
     * deleteByCategoryIdsOrDate.
     */
    List<CustomMonitorDataQuarter> queryByDevOrCategoryId(String startTime, String endTime);

    long deleteByCategoryIdsOrDate(List<String> categoryIds, Date retentionDate);

    CustomMonitorDataQuarter queryByDevAndCategoryId(String devId, String categoryId);

    void dropData();

    /**
     * Returns nothing, whereas deleteByDeviceIds, which takes the same list type, returns a long.
     */
    void removeByDeviceIds(List<String> devIds);
}
