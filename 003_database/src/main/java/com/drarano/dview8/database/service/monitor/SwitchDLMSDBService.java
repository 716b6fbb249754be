/*
 * Declares storage calls for SwitchDLMS records: inserts, removal by device ids, and lookups
 * returning one record for a device id or a list, optionally limited to named fields.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.SwitchDLMS;

import java.util.List;

/**
 * Storage operations for SwitchDLMS records.
 */
public interface SwitchDLMSDBService {

    SwitchDLMS add(SwitchDLMS switchDLMS);

    List<SwitchDLMS> adds(List<SwitchDLMS> switchDLMSS);

    long removeByDeviceIds(List<String> deviceIds);

    SwitchDLMS queryByDeviceId(String deviceId);

    List<SwitchDLMS> queryByDeviceIds(List<String> deviceIds);

    List<SwitchDLMS> queryByDeviceIds(List<String> deviceIds, String... fields);

    void dropData();
}
