/*
 * Spring service for ManagedAPVAPStatus records that forwards each call to the injected
 * ManagedAPVAPStatusPersistence and keeps no other state. Add, remove, query-by-id, batch insert,
 * migration cleanup and dropData pass through unchanged. modefyById, queryBySwitchIdAndApId and
 * deleteByDeviceIds check their input first and answer null or 0 on their own when it is missing.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.ManagedAPVAPStatusPersistence;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatusDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ManagedAPVAPStatusDBServiceImpl implements ManagedAPVAPStatusDBService {

    /**
     * Set by Spring injection; all methods delegate to it.
     */
    @Autowired
    private ManagedAPVAPStatusPersistence managedAPVAPStatusPersistence;

    @Override
    public ManagedAPVAPStatus add(ManagedAPVAPStatus status) {
        return managedAPVAPStatusPersistence.insert(status);
    }

    @Override
    public void removeById(String id) {
        managedAPVAPStatusPersistence.deleteById(id);
    }

    @Override
    public ManagedAPVAPStatus queryById(String id) {
        return managedAPVAPStatusPersistence.selectById(id);
    }

    @Override
    public ManagedAPVAPStatus modefyById(String id, ManagedAPVAPStatus status) {
        // Requires both a non-null id and a non-null status; if either is null, no update is
        // attempted and null is returned.
        if (id != null && status != null) {
            return managedAPVAPStatusPersistence.updateById(id, status);
        }
        return null;
    }

    @Override
    public List<ManagedAPVAPStatus> queryBySwitchIdAndApId(String switchId, String apId) {
        // Either key being null gives null rather than an empty list.
        if (switchId == null || apId == null) {
            return null;
        }
        return managedAPVAPStatusPersistence.selectBySwitchIdAndApId(switchId, apId);
    }

    @Override
    public List<ManagedAPVAPStatus> adds(List<ManagedAPVAPStatus> statusList) {
        return managedAPVAPStatusPersistence.batchInsert(statusList);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // Empty or absent device ids return 0 without a delete call, so 0 can mean either nothing
        // matched or nothing was asked.
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return managedAPVAPStatusPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        managedAPVAPStatusPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        managedAPVAPStatusPersistence.dropData();
    }

}
