/*
 * Spring service that passes CanManagedAPInfo operations to CanManagedAPInfoPersistence. Only the
 * update, batch delete and switch lookup check their arguments; the other methods pass everything
 * through unchecked.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.CanManagedAPInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.CanManagedAPInfoPersistence;
import com.drarano.dview8.database.service.wireless.CanManagedAPInfoDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 无线发现ap业务接口
 */
@Service
public class CanManagedAPInfoDBServiceImpl implements CanManagedAPInfoDBService {

    @Autowired
    private CanManagedAPInfoPersistence canManagedAPInfoPersistence;

    @Override
    public CanManagedAPInfo add(CanManagedAPInfo info) {
        // No null check here, so a null record reaches insert as is.
        return canManagedAPInfoPersistence.insert(info);
    }

    @Override
    public void removeById(String id) {
        canManagedAPInfoPersistence.deleteById(id);
    }

    @Override
    public CanManagedAPInfo queryById(String id) {
        return canManagedAPInfoPersistence.selectById(id);
    }

    @Override
    public CanManagedAPInfo modefyById(String id, CanManagedAPInfo model) {
        // Either a null id or a null model returns null before updateById is called, so a null
        // result can mean the update was skipped.
        if (id == null || model == null) {
            return null;
        }
        return canManagedAPInfoPersistence.updateById(id, model);
    }

    @Override
    public List<CanManagedAPInfo> adds(List<CanManagedAPInfo> packets) {
        return canManagedAPInfoPersistence.batchInsert(packets);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty id list returns 0 without calling the persistence layer.
        if(Utils.isEmpty(deviceIds)){
            return 0;
        }
        return canManagedAPInfoPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<CanManagedAPInfo> queryAll() {
        return canManagedAPInfoPersistence.selectAll();
    }

    @Override
    public List<CanManagedAPInfo> queryBySwitchId(String switchId) {
        if(Utils.isEmpty(switchId)){
            // An empty switch id gives null rather than an empty list.
            return null;
        }
        return canManagedAPInfoPersistence.selectBySwitchId(switchId);
    }

    @Override
    public void dropData() {
        canManagedAPInfoPersistence.dropData();
    }
}
