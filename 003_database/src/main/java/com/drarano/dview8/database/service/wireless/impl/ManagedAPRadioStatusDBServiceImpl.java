/*
 * Spring service that forwards ManagedAPRadioStatus operations to ManagedAPRadioStatusPersistence.
 * The update and both lookups stop early on missing keys, and the batch delete stops early on an
 * empty list. Insert, delete by id, the by-id lookup and dropData forward without checks.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.ManagedAPRadioStatusPersistence;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatusDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 已管理的ap射频口统计信息 业务接口
 */
@Service
public class ManagedAPRadioStatusDBServiceImpl implements ManagedAPRadioStatusDBService {
    @Autowired
    private ManagedAPRadioStatusPersistence managedAPRadioStatusPersistence;

    @Override
    public ManagedAPRadioStatus add(ManagedAPRadioStatus info) {
        return managedAPRadioStatusPersistence.insert(info);
    }

    @Override
    public void removeById(String id) {
        managedAPRadioStatusPersistence.deleteById(id);
    }

    @Override
    public ManagedAPRadioStatus queryById(String id) {
        return managedAPRadioStatusPersistence.selectById(id);
    }

    @Override
    public ManagedAPRadioStatus modefyById(String id, ManagedAPRadioStatus model) {
        // A null id or model returns null and skips updateById.
        if (id == null || model == null) {
            return null;
        }
        return managedAPRadioStatusPersistence.updateById(id, model);
    }

    @Override
    public List<ManagedAPRadioStatus> queryBySwitchIdAndApId(String switchId, String apId) {
        // Only null is rejected here; empty strings still reach the query, unlike queryByApId,
        // which uses Utils.isEmpty.
        if (switchId == null || apId == null) {
            return null;
        }
        return managedAPRadioStatusPersistence.selectBySwitchIdAndApId(switchId, apId);
    }

    @Override
    public List<ManagedAPRadioStatus> adds(List<ManagedAPRadioStatus> managedAPRadioStatusList) {
        return managedAPRadioStatusPersistence.batchInsert(managedAPRadioStatusList);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // Returns 0 for an empty id list without touching the persistence layer.
        if(Utils.isEmpty(deviceIds)){
            return 0;
        }
        return managedAPRadioStatusPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void removeMigrationData() {
        managedAPRadioStatusPersistence.removeMigrationData();
    }

    @Override
    public ManagedAPRadioStatus queryByApId(String apId, Integer radioCode, String... fields) {
        // Only apId is checked; radioCode, which may be null, and the field names go to
        // persistence as given.
        if(Utils.isEmpty(apId)){
            return null;
        }
        return managedAPRadioStatusPersistence.queryByApId(apId, radioCode, fields);
    }

    @Override
    public void dropData() {
        managedAPRadioStatusPersistence.dropData();
    }
}
