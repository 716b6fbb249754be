/*
 * Wraps the device attribute value persistence for Spring callers and guards the inputs before
 * each lookup, write or delete. The upsert reads by device id and OID through the same lookup the
 * single-row query uses. It then either updates the stored row by id or inserts a new one.
 */
package com.drarano.dview8.database.service.device.impl;

import com.drarano.dview8.common.model.monitor.DeviceAttributeValue;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.device.DeviceAttributeValuePersistence;
import com.drarano.dview8.database.service.device.DeviceAttributeValueDBService;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceAttributeValueDBServiceImpl implements DeviceAttributeValueDBService {

    @Autowired
    private DeviceAttributeValuePersistence deviceAttributeValuePersistence;

    @Override
    public DeviceAttributeValue queryDeviceByDeviceIdAndOid(String deviceId, String oid) {
        // Null comes back only when both keys are empty; if just one is empty, the query still
        // runs with the other.
        if (Utils.isEmpty(deviceId) && Utils.isEmpty(oid)) {
            return null;
        }
        return deviceAttributeValuePersistence.queryDeviceByDeviceIdAndOid(deviceId, oid);
    }

    @Override
    public DeviceAttributeValue add0rUpadate(DeviceAttributeValue deviceAttributeValue) {
        // A value whose device and OID already have a stored row takes that row's id and replaces
        // it; any other value is inserted.
        if (deviceAttributeValue != null && !Utils.isEmpty(deviceAttributeValue.getDeviceId()) && !Utils.isEmpty(deviceAttributeValue.getOid())) {
            DeviceAttributeValue stored = deviceAttributeValuePersistence.queryDeviceByDeviceIdAndOid(deviceAttributeValue.getDeviceId(), deviceAttributeValue.getOid());
            if (stored != null) {
                // Copying the stored id onto the caller's object points batchUpdateById at the
                // existing row; that same object, now changed, is returned.
                deviceAttributeValue.setId(stored.getId());
                deviceAttributeValuePersistence.batchUpdateById(Collections.singletonList(deviceAttributeValue));
                return deviceAttributeValue;
            }
        }
        // A null value, or one with an empty device id or OID, also ends here, and whatever insert
        // returns is passed back.
        return deviceAttributeValuePersistence.insert(deviceAttributeValue);
    }

    @Override
    public List<DeviceAttributeValue> queryByDeviceIdAndOids(String deviceId, List<String> oids) {
        return deviceAttributeValuePersistence.selectByDeviceIdAndOids(deviceId, oids);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        return deviceAttributeValuePersistence.removeByDeviceIds(deviceIds);
    }
}
