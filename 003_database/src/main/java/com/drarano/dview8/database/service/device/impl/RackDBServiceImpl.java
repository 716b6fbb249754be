/*
 * Spring service that forwards rack reads and writes to the rack persistence and returns null, 0
 * or nothing when a required id, name or list is empty. Racks are looked up by id, by group id, by
 * device id, or by lists of these. The service also reports which device ids are bound to racks,
 * either within one group or overall. Writes cover single and batch insert and update, delete by
 * one id or many, removal of stale stack bindings for one device, and bulk clears.
 */
package com.drarano.dview8.database.service.device.impl;

import com.drarano.dview8.common.model.device.Rack;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.device.RackPersistence;
import com.drarano.dview8.database.service.device.RackDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RackDBServiceImpl implements RackDBService {

    @Autowired
    private RackPersistence rackPersistence;

    /**
     * 添加机柜
     *
     * @param rack
     */
    @Override
    public Rack add(Rack rack) {
        if (rack != null) {
            // The rack returned by insert replaces the argument; a null rack comes back as null
            // with no insert.
            rack = rackPersistence.insert(rack);
        }
        return rack;
    }

    /**
     * 按照ID查找机柜
     *
     * @param id
     * @return
     */
    @Override
    public Rack queryById(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }
        return rackPersistence.selectById(id);
    }

    /**
     * 修改机柜
     *
     * @param rack
     */
    @Override
    public void modify(Rack rack) {
        // A null rack is ignored; otherwise the whole update is left to the persistence.
        if (rack != null) {
            rackPersistence.update(rack);
        }
    }

    @Override
    public List<String> queryDeviceIdsByGroupId(String groupId) {
        // An empty group id gives null, not an empty list, so callers must handle both.
        if (Utils.isEmpty(groupId)) {
            return null;
        }
        return rackPersistence.selectDeviceIdsByGroupId(groupId);
    }

    /**
     * 按照机柜组ID查询
     *
     * @param id
     */
    @Override
    public List<Rack> queryByGroupId(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }
        return rackPersistence.selectByGroupId(id);
    }

    /**
     * 按照设备ID查询
     *
     * @param deviceId
     * @return
     */
    @Override
    public List<Rack> queryByDeviceId(String deviceId) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return rackPersistence.selectByDeviceId(deviceId);
    }

    /**
     * 通过机柜组ID查询机柜ID列表
     *
     * @param groupId
     * @return
     */
    @Override
    public List<String> queryRackIdsByGroupId(String groupId) {
        if (Utils.isEmpty(groupId)) {
            return null;
        }
        return rackPersistence.seleteRackIdsByGroupId(groupId);
    }

    /**
     * 按照ID删除
     *
     * @param id
     */
    @Override
    public void deleteById(String id) {
        if (Utils.isEmpty(id)) {
            return;
        }
        rackPersistence.deleteById(id);
    }

    @Override
    public void deleteByIds(List<String> rackIds) {
        if (Utils.isEmpty(rackIds)) {
            return;
        }
        rackPersistence.deleteByIds(rackIds);
    }

    /**
     * 检查机架名称是否存在
     *
     * @param id        机架ID，可为空
     * @param groupId   机柜组ID
     * @param rackName  机架名称，不可为空
     * @return
     */
    @Override
    public List<Rack> isNameExist(String id, String groupId, String rackName) {
        // The id and the group id may be empty and go through as given; only the rack name is
        // required. The result is the list of matching racks, not a boolean, and null when no name
        // is given.
        if (Utils.isEmpty(rackName)) {
            return null;
        }
        return rackPersistence.isNameExist(id, groupId, rackName);
    }

    /**
     * 批量更新机架
     *
     * @param racks
     */
    @Override
    public void batchModify(List<Rack> racks) {
        if (Utils.isEmpty(racks)) {
            return;
        }
        rackPersistence.batchUpdateRack(racks);
    }

    /**
     * 查询所有机架
     *
     * @return
     */
    @Override
    public List<Rack> queryAll() {
        // Forwards with no filter or limit.
        return rackPersistence.selectAll();
    }

    /**
     * 根据机架ID列表查询机架
     *
     * @param rackIds
     * @return
     */
    @Override
    public List<Rack> queryByIds(List<String> rackIds) {
        if (Utils.isEmpty(rackIds)) {
            return null;
        }
        return rackPersistence.selectAllByIds(rackIds);
    }

    /**
     * 根据设备ID列表查询机架
     *
     * @param deviceIds
     * @return
     */
    @Override
    public List<Rack> queryByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return null;
        }
        return rackPersistence.selectByDeviceIds(deviceIds);
    }


    /**
     * 为数据迁移，清理脏数据
     */
    @Override
    public void removeMigrationData() {
        rackPersistence.removeMigrationData();
    }

    /**
     * 批量添加机柜
     *
     * @param rackList
     */
    @Override
    public void adds(List<Rack> rackList) {
        // Unlike most methods here, the list is not checked before the batch insert, so an empty
        // or null list still reaches the persistence.
        rackPersistence.adds(rackList);
    }

    /**
     * 删除无效的叠级绑定的关联关系
     *
     * @param deviceId
     * @param stacks
     */
    @Override
    public long deleteInvalidDeviceStackIds(String deviceId, List<Integer> stacks) {
        // Both the device id and the stack numbers are needed; otherwise nothing is deleted and 0
        // is returned.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(stacks)) {
            return 0;
        }
        return rackPersistence.deleteInvalidDeviceStackIds(deviceId, stacks);
    }

    /**
     * 查询所有机柜绑定设备
     *
     * @return
     */
    @Override
    public List<String> queryAllDeviceIds() {
        // No filter is applied here; the persistence query alone decides which device ids are
        // returned.
        return rackPersistence.queryAllDeviceIds();
    }

    /**
     * 删除所有数据
     */
    @Override
    public void dropData() {
        // Runs unconditionally, with no guard before the persistence dropData.
        rackPersistence.dropData();
    }
}
