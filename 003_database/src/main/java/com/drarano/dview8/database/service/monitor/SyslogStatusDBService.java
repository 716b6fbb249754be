/*
 * Declares storage calls for SyslogStatus records: inserts, removal by device ids, a single-record
 * lookup per device and list lookups that can be limited to projection fields.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.SyslogStatus;

import java.util.List;

/**
 * Storage operations for SyslogStatus records.
 */
public interface SyslogStatusDBService {

    SyslogStatus add(SyslogStatus syslogStatus);

    List<SyslogStatus> adds(List<SyslogStatus> syslogStatuss);

    long removeByDeviceIds(List<String> deviceIds);

    SyslogStatus queryByDeviceId(String deviceId);

    List<SyslogStatus> queryByDeviceIds(List<String> deviceIds);

    List<SyslogStatus> queryByDeviceIds(List<String> deviceIds, String... projectionFields);

    void dropData();
}
