/*
 * Spring service over StackInfoPersistence for stack member rows per device. The handling of empty
 * input differs by method: the query by id and the query by id list without fields return null,
 * count returns zero, and the variants taking fields and the unit-id lookup return a new empty
 * list. Writes, migration cleanup and drops delegate after any null or empty check.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.StackInfoPersistence;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StackInfoDBServiceImpl implements StackInfoDBService{

    @Autowired
    private StackInfoPersistence stackInfoPersistence;

    @Override
    public StackInfo add(StackInfo stackInfo) {
        // A null record is returned unchanged, without an insert.
        if (stackInfo == null){
            return stackInfo;
        }
        return stackInfoPersistence.insert(stackInfo);
    }

    @Override
    public List<StackInfo> adds(List<StackInfo> stackInfos) {
        // A null or empty list is returned as given, with no batch insert.
        if (Utils.isEmpty(stackInfos)){
            return stackInfos;
        }
        return stackInfoPersistence.batchInsert(stackInfos);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // Empty ids report zero deletions.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return stackInfoPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<StackInfo> queryByDeviceId(String deviceId) {
        // Null or empty deviceId returns null here, unlike the fields variant below.
        if (Utils.isEmpty(deviceId)){
            return null;
        }
        return stackInfoPersistence.selectBydeviceId(deviceId);
    }

    @Override
    public long countByDeviceId(String deviceId) {
        // Without a deviceId the count is zero and no query runs.
        if (Utils.isEmpty(deviceId)){
            return 0;
        }
        return stackInfoPersistence.countByDeviceId(deviceId);
    }

    @Override
    public void removeMigrationData() {
        stackInfoPersistence.removeMigrationData();
    }

    @Override
    public List<StackInfo> queryByDeviceIds(List<String> deviceIds) {
        // This variant returns null on empty input, so callers must null-check it.
        if (Utils.isEmpty(deviceIds)){
            return null;
        }
        return stackInfoPersistence.selectBydeviceIds(deviceIds);
    }

    @Override
    public List<StackInfo> queryByDeviceIds(List<String> deviceIds, String... fields) {
        // The fields variant returns an empty list instead of null.
        if (Utils.isEmpty(deviceIds)){
            return new ArrayList<>();
        }
        return stackInfoPersistence.queryByDeviceIds(deviceIds,fields);
    }

    @Override
    public List<StackInfo> queryByDeviceId(String deviceId, String... fields) {
        // An empty deviceId yields an empty list, which callers can iterate directly.
        if (Utils.isEmpty(deviceId)){
            return new ArrayList<>();
        }
        return stackInfoPersistence.queryByDeviceId(deviceId,fields);
    }

    @Override
    public List<Integer> queryUnitIdByDeviceId(String deviceId) {
        // With no deviceId, an empty list of unit ids comes back rather than null.
        if (Utils.isEmpty(deviceId)){
            return new ArrayList<>();
        }
        return stackInfoPersistence.queryUnitIdByDeviceId(deviceId);
    }

    @Override
    public void dropData() {
        stackInfoPersistence.dropData();
    }
}
