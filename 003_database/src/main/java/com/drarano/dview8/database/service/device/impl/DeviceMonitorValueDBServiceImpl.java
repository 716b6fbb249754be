/*
 * Spring service over the device monitor value persistence, with one upsert and three read paths.
 * The upsert matches each incoming value against stored rows, then hands the whole list to the
 * persistence in one call.
 */
package com.drarano.dview8.database.service.device.impl;

import com.drarano.dview8.common.model.monitor.DeviceMonitorValue;
import com.drarano.dview8.database.repository.device.DeviceMonitorValuePersistence;
import com.drarano.dview8.database.service.device.DeviceMonitorValueDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceMonitorValueDBServiceImpl implements DeviceMonitorValueDBService {

    @Autowired
    private DeviceMonitorValuePersistence deviceMonitorValuePersistence;

    @Override
    public void add0rUpadate(List<DeviceMonitorValue> deviceMonitorValues) {

        // One lookup per value by device id, monitor template id and monitor category; a match
        // copies the stored id onto the incoming value, and unmatched values keep the id they
        // already had.
        for (DeviceMonitorValue value : deviceMonitorValues) {
            DeviceMonitorValue deviceMonitorValue = deviceMonitorValuePersistence.selectByDeviceIdMonitorTemplateIdAndMonitorCategory(value);
            if (deviceMonitorValue != null) {
                value.setId(deviceMonitorValue.getId());
            }
        }
        // The whole list, matched or not, goes to the persistence in one call.
        deviceMonitorValuePersistence.add0rUpadate(deviceMonitorValues);
    }

    @Override
    public DeviceMonitorValue queryByDeviceIdAndMonitorTemplate(String deviceId, String monitorTemplate, String monitorCategoryName) {
        return deviceMonitorValuePersistence.selectByDeviceIdAndMonitorTemplate(deviceId, monitorTemplate, monitorCategoryName);
    }

    @Override
    public List<DeviceMonitorValue> queryByMonitorCategoryName(String monitorCategoryName) {
        // Only a null name returns null; an empty string still reaches the query.
        if (monitorCategoryName == null) {
            return null;
        }
        return deviceMonitorValuePersistence.selectByMonitorCategoryName(monitorCategoryName);
    }

    @Override
    public List<DeviceMonitorValue> queryByDeviceIdAndMonitorCategoryName(String deviceId, String categoryName) {
        return deviceMonitorValuePersistence.selectByDeviceIdAndMonitorCategoryName(deviceId, categoryName);
    }
}
