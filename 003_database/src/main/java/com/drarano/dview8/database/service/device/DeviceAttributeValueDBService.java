/*
 * Reads and writes per-device attribute values keyed by device id and OID, one at a time, by a
 * list of OIDs, or removed in bulk by device ids.
 */
package com.drarano.dview8.database.service.device;

import com.drarano.dview8.common.model.monitor.DeviceAttributeValue;

import java.util.List;

/**
 * Storage operations for DeviceAttributeValue records.
 */
public interface DeviceAttributeValueDBService {

    DeviceAttributeValue queryDeviceByDeviceIdAndOid(String deviceId, String oid);

    DeviceAttributeValue add0rUpadate(DeviceAttributeValue deviceAttributeValue);

    /**
     * Fetches many OIDs for one device in a single call.
     */
    List<DeviceAttributeValue> queryByDeviceIdAndOids(String deviceId, List<String> oids);

    long removeByDeviceIds(List<String> deviceIds);
}
