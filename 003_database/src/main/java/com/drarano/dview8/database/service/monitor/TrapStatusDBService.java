/*
 * Declares storage calls for TrapStatus records: inserts, removal by device ids, a single-record
 * lookup per device and list lookups that can be limited to projection fields.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.TrapStatus;

import java.util.List;

/**
 * Storage operations for TrapStatus records.
 */
public interface TrapStatusDBService {

    TrapStatus add(TrapStatus trapStatus);

    List<TrapStatus> adds(List<TrapStatus> trapStatuss);

    long removeByDeviceIds(List<String> deviceIds);

    TrapStatus queryByDeviceId(String deviceId);

    List<TrapStatus> queryByDeviceIds(List<String> deviceIds);

    List<TrapStatus> queryByDeviceIds(List<String> deviceIds, String... projectionFields);

    void dropData();
}
