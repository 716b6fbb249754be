/*
 * Guards and forwards syslog status records to SyslogStatusPersistence, holding no state beyond
 * the injected repository. Each method either returns early on a null or empty argument, or passes
 * the argument straight through and returns whatever the repository gives back.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.SyslogStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.SyslogStatusPersistence;
import com.drarano.dview8.database.service.monitor.SyslogStatusDBService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SyslogStatusDBServiceImpl implements SyslogStatusDBService {

    @Autowired
    private SyslogStatusPersistence syslogStatusPersistence;

    @Override
    public SyslogStatus add(SyslogStatus syslogStatus) {
        // A null record short-circuits to null without touching the repository.
        if (syslogStatus == null) {
            return syslogStatus;
        }
        return syslogStatusPersistence.insert(syslogStatus);
    }

    @Override
    public List<SyslogStatus> adds(List<SyslogStatus> syslogStatuss) {
        // When Utils.isEmpty rejects the list, the caller's own list object is handed back rather
        // than a new one.
        if (Utils.isEmpty(syslogStatuss)) {
            return syslogStatuss;
        }
        return syslogStatusPersistence.batchInsert(syslogStatuss);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty id list yields 0 without issuing a delete.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return syslogStatusPersistence.removeByDeviceIds(deviceIds);
    }

    @Override
    public SyslogStatus queryByDeviceId(String deviceId) {
        // An empty id gives null, not an exception, so callers must null-check the result.
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return syslogStatusPersistence.selectByDeviceId(deviceId);
    }

    @Override
    public List<SyslogStatus> queryByDeviceIds(List<String> deviceIds) {
        // Empty input gives a fresh mutable ArrayList, unlike the single-id query above, which
        // gives null.
        if (Utils.isEmpty(deviceIds)) {
            return new ArrayList<>();
        }
        return syslogStatusPersistence.selectByDeviceIds(deviceIds);
    }
    
    @Override
    public List<SyslogStatus> queryByDeviceIds(List<String> deviceIds, String... projectionFields) {
        // The projection overload keeps the same empty-list answer and hands projectionFields on
        // unchanged.
        if (Utils.isEmpty(deviceIds)) {
            return new ArrayList<>();
        }
        return syslogStatusPersistence.queryByDeviceIds(deviceIds, projectionFields);
    }
    
    @Override
    public void dropData() {
        syslogStatusPersistence.dropData();
    }
    
}
