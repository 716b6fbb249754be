/*
 * Declares storage for per-device attribute values addressed by device id and OID, read singly or
 * for a list of OIDs, and removed for a set of devices.
 */
package com.drarano.dview8.database.repository.device;

import com.drarano.dview8.common.model.monitor.DeviceAttributeValue;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of DeviceAttributeValue documents.
 */
public interface DeviceAttributeValuePersistence extends DViewPersistenceRepository<DeviceAttributeValue, String> {

    DeviceAttributeValue queryDeviceByDeviceIdAndOid(String deviceId, String oid);

    List<DeviceAttributeValue> selectByDeviceIdAndOids(String deviceId, List<String> oids);

    long removeByDeviceIds(List<String> deviceIds);
}
