/*
 * Keeps per-device monitor values, written only in batches through add0rUpadate and read by
 * device, monitor template and category name.
 */
package com.drarano.dview8.database.service.device;

import com.drarano.dview8.common.model.monitor.DeviceMonitorValue;

import java.util.List;

/**
 * Storage operations for DeviceMonitorValue records.
 */
public interface DeviceMonitorValueDBService {

    void add0rUpadate(List<DeviceMonitorValue> deviceMonitorValues);

    /**
     * Returns one record for all three keys, whereas the category-only and device-plus-category
     * lookups return lists.
     */
    DeviceMonitorValue queryByDeviceIdAndMonitorTemplate(String deviceId, String monitorTemplate, String monitorCategoryName);

    List<DeviceMonitorValue> queryByMonitorCategoryName(String monitorCategoryName);

    List<DeviceMonitorValue> queryByDeviceIdAndMonitorCategoryName(String deviceId, String categoryName);
}
