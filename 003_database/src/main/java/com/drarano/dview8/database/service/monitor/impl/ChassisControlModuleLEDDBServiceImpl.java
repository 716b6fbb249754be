/*
 * Stores, deletes and reads ChassisControlModuleLED records by passing each call to the injected
 * ChassisControlModuleLEDPersistence. Every method that takes an argument first checks it and
 * returns early on null or on what Utils.isEmpty rejects, so such calls do not reach the
 * persistence layer. The methods share only that bean and need no call order.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.ChassisControlModuleLED;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.ChassisControlModuleLEDPersistence;
import com.drarano.dview8.database.service.monitor.ChassisControlModuleLEDDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChassisControlModuleLEDDBServiceImpl implements ChassisControlModuleLEDDBService {

    @Autowired
    private ChassisControlModuleLEDPersistence chassisControlModuleLEDPersistence;

    @Override
    public ChassisControlModuleLED add(ChassisControlModuleLED module) {
        // A null module is handed back as is, so the caller gets null instead of an insert result.
        if (module == null) {
            return module;
        }
        return chassisControlModuleLEDPersistence.insert(module);
    }

    @Override
    public List<ChassisControlModuleLED> adds(List<ChassisControlModuleLED> modules) {
        // An empty batch is returned as the same list object, with no persistence call.
        if (Utils.isEmpty(modules)) {
            return modules;
        }
        return chassisControlModuleLEDPersistence.batchInsert(modules);
    }

    @Override
    public long removeByDeviceIds(List<String> devIds) {
        // With no ids, zero removed rows is reported without touching the persistence layer.
        if (Utils.isEmpty(devIds)) {
            return 0;
        }
        return chassisControlModuleLEDPersistence.deleteByDeviceIds(devIds);
    }

    @Override
    public List<ChassisControlModuleLED> queryByDeviceId(String devId) {
        // A device id rejected by Utils.isEmpty yields null rather than an empty list, so callers
        // must null-check the result.
        if (Utils.isEmpty(devId)) {
            return null;
        }
        return chassisControlModuleLEDPersistence.selectByDeviceId(devId);
    }

    @Override
    public void dropData() {
        chassisControlModuleLEDPersistence.dropData();
    }

}
