/*
 * Delegates device-module CRUD and paging to DeviceModulePersistence, returning the input, null or
 * 0 when there is nothing to act on. Updates take the id from the model itself. The paged query
 * defaults page size, page number and sort order, while count refuses a null condition that
 * selectByPage would accept and pass on.
 */
package com.drarano.dview8.database.service.template.impl;

import com.drarano.dview8.common.model.template.DeviceModule;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.DeviceModulePersistence;
import com.drarano.dview8.database.service.template.DeviceModuleDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 设备信息模板创表 Service Impl
 *
 */
@Service
public class DeviceModuleDBServiceImpl implements DeviceModuleDBService {
    @Autowired
    private DeviceModulePersistence deviceModulePersistence;
    @Override
    public DeviceModule insert(DeviceModule model) {
        // A null model is returned as is, which is null, with no insert.
        if(model == null ) return model;
        return deviceModulePersistence.insert(model);
    }

    @Override
    public List<DeviceModule> batchInsert(List<DeviceModule> models) {
       // When Utils.isEmpty treats the list as empty, the same list object is handed back.
       if(Utils.isEmpty(models)) return models;
       return deviceModulePersistence.batchInsert(models);
    }

    @Override
    public DeviceModule selectById(String id) {
       if(Utils.isEmpty(id)) return null;
       return deviceModulePersistence.selectById(id);
    }

    @Override
    public DeviceModule deleteById(String id) {
       if(Utils.isEmpty(id)) return null;
       return deviceModulePersistence.deleteById(id);
    }

    @Override
    public int deleteByIds(List<String> ids) {
        // Reports 0 deletions for empty input; otherwise the count comes from deleteAll.
        if(Utils.isEmpty(ids)) return 0;
        return deviceModulePersistence.deleteAll(ids);
    }

    @Override
    public DeviceModule updateById(DeviceModule model) {
        if(model == null) return null;
        // The key comes from model.getId(), so the model must already carry its id.
        return deviceModulePersistence.updateById(model.getId(),model);
    }

    @Override
    public int batchUpdate(List<Map<String, Object>> models) {
        if(Utils.isEmpty(models)) return 0;
        // Each entry is a field map rather than a model; empty input reports 0 updated.
        return deviceModulePersistence.batchMapUpdateById(models);
    }

    @Override
    public List<DeviceModule> selectByIds(List<String> ids) {
       if(Utils.isEmpty(ids)) return null;
       return deviceModulePersistence.selectAllByIds(ids);
    }

    @Override
    public DeviceModule selectByName(String name) {
        if(Utils.isEmpty(name)) return null;
        return deviceModulePersistence.selectByName(name);
    }

    @Override
    public List<DeviceModule> selectByPage(Integer pageNum, Integer size, Map<String, String> orders, DeviceModule deviceModuleCondition) {

        // A null or non-positive size becomes 10 and page number becomes 1. Without orders, a
        // LinkedMap sorts by updateTime descending. The condition is passed on even when null.
        if (size == null || size <=0){
            size = 10;
        }
        if (pageNum == null || pageNum <=0){
            pageNum = 1;
        }

        if (orders == null || orders.isEmpty()){
            orders = new LinkedMap<>();
            orders.put("updateTime", "DESC");
        }
        return deviceModulePersistence.selectByPage(pageNum,size,orders,deviceModuleCondition);
    }

    @Override
    public long count(DeviceModule condition) {
        // A null condition returns 0 instead of counting every row.
        if(condition == null ){
            return 0;
        }else {
            return deviceModulePersistence.count(condition);
        }
    }

    @Override
    public List<DeviceModule> queryAll() {
        return deviceModulePersistence.selectAll();
    }

}
