/*
 * Guards and forwards trap status records to TrapStatusPersistence, keeping no state beyond the
 * injected repository. Each method returns early on a null or empty argument, or passes it through
 * and returns the repository's answer.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.TrapStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.TrapStatusPersistence;
import com.drarano.dview8.database.service.monitor.TrapStatusDBService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TrapStatusDBServiceImpl implements TrapStatusDBService {

    @Autowired
    private TrapStatusPersistence trapStatusPersistence;

    @Override
    public TrapStatus add(TrapStatus trapStatus) {
        // A null record returns null with no insert attempted.
        if (trapStatus == null) {
            return trapStatus;
        }
        return trapStatusPersistence.insert(trapStatus);
    }

    @Override
    public List<TrapStatus> adds(List<TrapStatus> trapStatuss) {
        // For an empty list the caller's own list object comes back, not a copy.
        if (Utils.isEmpty(trapStatuss)) {
            return trapStatuss;
        }
        return trapStatusPersistence.batchInsert(trapStatuss);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // Returns 0 for an empty id list without reaching removeByDeviceIds.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return trapStatusPersistence.removeByDeviceIds(deviceIds);
    }

    @Override
    public TrapStatus queryByDeviceId(String deviceId) {
        // An empty id returns null, so callers need a null check before using the result.
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return trapStatusPersistence.selectByDeviceId(deviceId);
    }

    @Override
    public List<TrapStatus> queryByDeviceIds(List<String> deviceIds) {
        // Empty input yields a new mutable ArrayList, while the single-id query above yields null.
        if (Utils.isEmpty(deviceIds)) {
            return new ArrayList<>();
        }
        return trapStatusPersistence.selectByDeviceIds(deviceIds);
    }
    
    @Override
    public List<TrapStatus> queryByDeviceIds(List<String> deviceIds, String... projectionFields) {
        // Same empty-list answer as the plain overload; projectionFields are forwarded untouched.
        if (Utils.isEmpty(deviceIds)) {
            return new ArrayList<>();
        }
        return trapStatusPersistence.queryByDeviceIds(deviceIds, projectionFields);
    }
    
    @Override
    public void dropData() {
        trapStatusPersistence.dropData();
    }
}
