/*
 * Spring service for rack groups that checks inputs and forwards add, lookup, update, rename,
 * delete, name-existence and name search calls to the rack group persistence. The name search
 * fills in a default sort when the caller gives none.
 */
package com.drarano.dview8.database.service.device.impl;

import com.drarano.dview8.common.model.device.RackGroup;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.device.RackGroupPersistence;
import com.drarano.dview8.database.service.device.RackGroupDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RackGroupDBServiceImpl implements RackGroupDBService {

    @Autowired
    private RackGroupPersistence rackGroupPersistence;

    /**
     * 添加机柜组
     *
     * @param rackGroup
     */
    @Override
    public RackGroup add(RackGroup rackGroup) {
        // A null group returns null with no insert; otherwise the group that insert returns is
        // passed back.
        return rackGroup == null?null:rackGroupPersistence.insert(rackGroup);
    }

    /**
     * 按照机柜组ID查找
     *
     * @param id
     * @return
     */
    @Override
    public RackGroup queryById(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }
        return rackGroupPersistence.selectById(id);
    }

    /**
     * 修改机柜组
     *
     * @param rackGroup
     */
    @Override
    public void update(RackGroup rackGroup) {
        if (rackGroup != null) {
            rackGroupPersistence.update(rackGroup);
        }
    }

    /**
     * 按照机柜组名称模糊查询
     *
     * @param groupName
     */
    @Override
    public List<RackGroup> likeByName(String groupName, Map<String, String> orderBy) {
        // When orderBy is empty, a new map that sorts by updateTime descending is used in its
        // place; groupName itself is not checked and goes to the search as given.
        if(Utils.isEmpty(orderBy)){
            orderBy = new LinkedMap<>();
            orderBy.put("updateTime", "DESC");
        }
        return rackGroupPersistence.likeByName(groupName, orderBy);
    }


    /**
     * 按照ID重命名机柜组名称
     *
     * @param id
     * @param newName
     */
    @Override
    public void rename(String id, String newName) {
        // Both the id and the new name are required; otherwise the rename is skipped silently.
        if (Utils.isEmpty(id) || Utils.isEmpty(newName)) {
            return;
        }
        rackGroupPersistence.rename(id, newName);
    }

    /**
     * 按照ID删除机柜组
     *
     * @param id
     */
    @Override
    public void removeById(String id) {
        if (Utils.isEmpty(id)) {
            return;
        }
        rackGroupPersistence.removeById(id);
    }

    /**
     * 判断机柜组名称是否存在
     * @param id
     * @param rackGroupName
     * @return
     */
    @Override
    public Boolean isNameExist(String id, String rackGroupName){
        // An empty name answers false without a query, so a blank name never counts as taken; the
        // id may be empty and is passed as given.
        if (Utils.isEmpty(rackGroupName)) {
            return false;
        }
        return rackGroupPersistence.isNameExist(id, rackGroupName);
    }

    /**
     * 为数据迁移，清理脏数据
     */
    @Override
    public void removeMigrationData() {
        rackGroupPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        // Runs with no guard, so every call reaches the persistence dropData.
        rackGroupPersistence.dropData();
    }
}
