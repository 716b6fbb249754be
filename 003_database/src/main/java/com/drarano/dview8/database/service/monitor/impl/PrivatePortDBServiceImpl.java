/*
 * Private-port records are inserted, looked up by device, device list or device plus interface
 * index, and removed through PrivatePortPersistence. Every method that takes input guards it
 * first. The lookups return null for a blank device id or an empty id list, so callers must
 * null-check their results. The inserts hand back their own argument when there is nothing to
 * insert.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.PrivatePort;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.PrivatePortPersistence;
import com.drarano.dview8.database.service.monitor.PrivatePortDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrivatePortDBServiceImpl implements PrivatePortDBService {

    @Autowired
    private PrivatePortPersistence privatePortPersistence;

    @Override
    public PrivatePort add(PrivatePort privatePort) {
        // A null port comes back as null without an insert.
        if (privatePort == null){return privatePort;}
        return privatePortPersistence.insert(privatePort);
    }

    @Override
    public List<PrivatePort> adds(List<PrivatePort> privatePortList) {
        // An empty list is returned as the same reference, with no batch insert.
        if (Utils.isEmpty(privatePortList)){ return privatePortList;}
        return privatePortPersistence.batchInsert(privatePortList);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // 0 tells the caller nothing was removed, matching the delete result when the list is
        // non-empty.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return privatePortPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<PrivatePort> queryByDeviceId(String deviceId) {
        // A blank device id gives null, not an empty list.
        if (Utils.isEmpty(deviceId)){
            return null;
        }
        return privatePortPersistence.queryByDeviceId(deviceId);
    }

    @Override
    public List<PrivatePort> queryByDeviceIdAndIfIndex(String deviceId, int ifIndex) {
        // ifIndex is a primitive int and cannot be null, so only the device id is checked; a blank
        // id gives null.
        if (Utils.isEmpty(deviceId)){
            return null;
        }
        return privatePortPersistence.queryByDeviceIdAndIfIndex(deviceId,ifIndex);
    }

    @Override
    public void removeMigrationData() {
        privatePortPersistence.removeMigrationData();
    }

    @Override
    public void dropData() {
        privatePortPersistence.dropData();
    }

    @Override
    public List<PrivatePort> queryByDeviceIds(List<String> deviceIds) {
        // An empty id list gives null; callers iterating the result must check for that first.
        if (Utils.isEmpty(deviceIds)){
            return null;
        }
        return privatePortPersistence.queryByDeviceIds(deviceIds);
    }


}
