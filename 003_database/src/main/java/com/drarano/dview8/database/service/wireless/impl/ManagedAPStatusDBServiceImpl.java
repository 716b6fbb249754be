/*
 * Spring service that forwards ManagedAPStatus operations to ManagedAPStatusPersistence. Each
 * lookup, count and batch delete first checks its keys and returns a fixed answer when the check
 * fails. That answer is null for most single lookups and for the status and MAC queries, an empty
 * list for queryDeviceIdsBySwitchIds and the field-restricted queryBySwitchId, and 0 for the count
 * and the delete. Insert, delete by id, the by-id lookup and dropData forward without checks.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.ManagedAPStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.ManagedAPStatusPersistence;
import com.drarano.dview8.database.service.wireless.ManagedAPStatusDBService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 已管理的ap基本信息 业务接口
 */
@Service
public class ManagedAPStatusDBServiceImpl implements ManagedAPStatusDBService {

    @Autowired
    private ManagedAPStatusPersistence managedAPStatusPersistence;

    @Override
    public ManagedAPStatus add(ManagedAPStatus info) {
        return managedAPStatusPersistence.insert(info);
    }

    @Override
    public void removeById(String id) {
        managedAPStatusPersistence.deleteById(id);
    }

    @Override
    public ManagedAPStatus modefyById(String id, ManagedAPStatus model) {
        // A null id or model returns null and skips updateById.
        if (id == null || model == null) {
            return null;
        }
        return managedAPStatusPersistence.updateById(id, model);
    }

    @Override
    public List<ManagedAPStatus> queryBySwitchId(String switchId, Boolean status) {
        // Only a null switch id is rejected, and the answer is null; status, which may be null, is
        // passed on as given.
        if (switchId == null) {
            return null;
        }
        return managedAPStatusPersistence.selectBySwitchId(switchId, status);
    }

    @Override
    public ManagedAPStatus queryById(String id) {
        return managedAPStatusPersistence.selectById(id);
    }

    @Override
    public List<ManagedAPStatus> adds(List<ManagedAPStatus> managedAPStatusList) {
        return managedAPStatusPersistence.batchInsert(managedAPStatusList);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        if(Utils.isEmpty(deviceIds)){
            return 0;
        }
        return managedAPStatusPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public ManagedAPStatus queryBySwitchIdAndApId(String switchId, String apId) {
        // Both keys must pass the check; an empty switch id or AP id returns null.
        if (Utils.isEmpty(switchId) || Utils.isEmpty(apId)) {
            return null;
        }
        return managedAPStatusPersistence.selectBySwitchIdAndApId(switchId, apId);
    }

    @Override
    public List<ManagedAPStatus> queryBySwitchIdAndMacs(String switchId, List<String> apMacList) {
        // Needs both a switch id and a non-empty MAC list; otherwise returns null without
        // querying.
        if (Utils.isEmpty(switchId) || Utils.isEmpty(apMacList)) {
            return null;
        }
        return managedAPStatusPersistence.selectBySwitchIdAndMacs(switchId, apMacList);
    }

    @Override
    public List<String> queryDeviceIdsBySwitchIds(List<String> switchIds) {
        if (Utils.isEmpty(switchIds)) {
            // An empty switch id list gives a new empty list, so callers can iterate without a
            // null check.
            return new ArrayList<String>();
        }
        return managedAPStatusPersistence.selectDeviceIdsBySwitchIds(switchIds);
    }

    @Override
    public Long countManagedApBtAcIds(List<String> acIds) {
        if (Utils.isEmpty(acIds)) {
            // An empty AC id list counts as 0L and no count query is run.
            return 0L;
        }
        return managedAPStatusPersistence.countManagedApBtAcIds(acIds);
    }

    @Override
    public void removeMigrationData() {
        managedAPStatusPersistence.removeMigrationData();
    }

    @Override
    public ManagedAPStatus queryBySwitchIdAndApId(String switchId, String apId, String... fields) {
        // Same early null as the overload without fields; the field names are only forwarded once
        // both keys pass.
        if (Utils.isEmpty(switchId) || Utils.isEmpty(apId)) {
            return null;
        }
        return managedAPStatusPersistence.queryBySwitchIdAndApId(switchId, apId, fields);
    }

    @Override
    public List<ManagedAPStatus> queryBySwitchId(String switchId, String... fields) {
        if (Utils.isEmpty(switchId)) {
            // Returns an empty list, unlike queryBySwitchId(switchId, status), which returns null
            // on a null switch id.
            return new ArrayList<ManagedAPStatus>();
        }
        return managedAPStatusPersistence.queryBySwitchId(switchId, fields);
    }

    @Override
    public List<String> queryAPIdByStatus(String status) {
        // An empty status gives null rather than an empty id list.
        if (Utils.isEmpty(status)) {
            return null;
        }
        return managedAPStatusPersistence.queryAPIdByStatus(status);
    }

    @Override
    public List<String> queryAPIdByNoStatus(List<String> status) {
        // An empty exclusion list returns null, so the query never runs with nothing to exclude.
        if (Utils.isEmpty(status)) {
            return null;
        }
        return managedAPStatusPersistence.queryAPIdByNoStatus(status);
    }

    @Override
    public List<ManagedAPStatus> queryByMac(String mac) {
        // An empty MAC returns null without a query.
        if (Utils.isEmpty(mac)) {
            return null;
        }
        return managedAPStatusPersistence.queryByMac(mac);
    }

    @Override
    public void dropData() {
        managedAPStatusPersistence.dropData();
    }

    @Override
    public List<ManagedAPStatus> queryByAPId(String apId) {
        // An empty AP id returns null, not an empty list.
        if (Utils.isEmpty(apId)) {
            return null;
        }
        return managedAPStatusPersistence.queryByAPId(apId);
    }

}
