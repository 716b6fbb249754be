/*
 * Declares the storage contract for CustomMonitorDataHour records, addressed by record id, by
 * device id and by category id. It covers inserts and an upsert keyed on the device and category
 * pair, grouped and filtered reads, and deletion by date, device ids, category ids or everything.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataHour;

import java.util.Date;
import java.util.List;

public interface CustomMonitorDataHourPersistence {
    void removeByDate(Date delBefore);

    CustomMonitorDataHour selectById(String id);

	CustomMonitorDataHour insert(CustomMonitorDataHour rs);

	List<CustomMonitorDataHour> batchInsert(List<CustomMonitorDataHour> rs);

    long deleteByDeviceIds(List<String> devicesId);

    long deleteByCategoryAndDevId(List<CustomMonitorDataHour> customCategoryDevices);

    List<CustomMonitorDataHour> groupByDevAndCategoryId();

    List<CustomMonitorDataHour> queryByDevOrCategoryId(String devId, String categoryId);

    CustomMonitorDataHour queryByDevAndCategoryId(String devId, String categoryId);

    long deleteByCategoryIdsOrDate(List<String> categoryIds, Date last);

    /**
     * Returns an int count, while the delete methods return long.
     */
    int upsertByDevAndCategoryId(List<CustomMonitorDataHour> customMonitorData);

    void dropData();

    void removeByDeviceIds(List<String> devicesId);

    <T, N> void dataMerge(Date mergeDate, Date maxMergeDateTo, Date minMergeDateFrom, Date modifyDate, Class<T> customMonitorDataSourceClass, Class<N> customMonitorDataTargetClass);
}
