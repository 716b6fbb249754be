/*
 * Declares storage for device monitor values keyed by device, monitor template and monitor
 * category. It has a batch add-or-update and lookups by category name, alone or together with a
 * device id.
 */
package com.drarano.dview8.database.repository.device;

import com.drarano.dview8.common.model.monitor.DeviceMonitorValue;

import java.util.List;

/**
 * Storage of DeviceMonitorValue documents.
 */
public interface DeviceMonitorValuePersistence {

    DeviceMonitorValue selectByDeviceIdMonitorTemplateIdAndMonitorCategory(DeviceMonitorValue deviceMonitorValue);

    /**
     * Takes the whole list in one call rather than one value at a time.
     */
    void add0rUpadate(List<DeviceMonitorValue> monitorValueList);

    DeviceMonitorValue selectByDeviceIdAndMonitorTemplate(String deviceId, String monitorTemplateId, String monitorCategory);

    List<DeviceMonitorValue> selectByMonitorCategoryName(String monitorCategoryName);

    List<DeviceMonitorValue> selectByDeviceIdAndMonitorCategoryName(String deviceId, String monitorCategoryName);
}
