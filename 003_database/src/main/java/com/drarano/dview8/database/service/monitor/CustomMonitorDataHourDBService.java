/*
 * Declares storage for hour-level CustomMonitorDataHour records. It matches the day, week, month
 * and quarter services and adds an id lookup, an upsert keyed by device and category, and a merge
 * step driven by a DataMergeEnum. The merge step takes several Date bounds and a device id list.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataHour;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for CustomMonitorDataHour records.
 */
public interface CustomMonitorDataHourDBService {

    /**
     * Looks up by record id, the only id-based lookup among the custom monitor data services
     * shown.
     */
    CustomMonitorDataHour selectById(String id);

    CustomMonitorDataHour insert(CustomMonitorDataHour customMonitorDataHour);

    List<CustomMonitorDataHour> batchInsert(List<CustomMonitorDataHour> customMonitorDataHourList);

    long deleteByDeviceIds(List<String> topoIds);

    long deleteByCategoryAndDevId(List<CustomMonitorDataHour> customMonitorDataHourList);

    List<CustomMonitorDataHour> groupByDevAndCategoryId();

    /**
     * Window bounds are String values here but Date values in handleDataMerge and
     * deleteByCategoryIdsOrDate.
     */
    List<CustomMonitorDataHour> queryByDevOrCategoryId(String startTime, String endTime);

    long deleteByCategoryIdsOrDate(List<String> categoryIds, Date retentionDate);

    /**
     * Returns an int, unlike the long returned by the delete methods, so callers should not treat
     * the results as the same type.
     */
    int upsertByDevAndCategoryId(List<CustomMonitorDataHour> customMonitorDataHourList);

    CustomMonitorDataHour queryByDevAndCategoryId(String devId, String categoryId);

    void dropData();

    void removeByDeviceIds(List<String> devIds);

    /**
     * Takes a DataMergeEnum, four Date values and a device id list. The Date parameter names
     * differ from the FanHour and DevicePoEPowerHour versions, so match arguments by position.
     */
    void handleDataMerge(DataMergeEnum dataMergeEnum, Date startTime, Date endTime, Date mergeTimeFlag, Date recentTime, List<String> allDeviceId);
}
