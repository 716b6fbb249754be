/*
 * Reads and writes per-device sFlow profiles through SflowProfilePersistence. saveSFlowConfigInfo
 * instead writes a JSON config through DeviceConfigInfoPersistence, keyed by device id and config
 * type. Lookups by a list of ids return a new empty ArrayList for empty input, and the delete
 * returns zero. The single-id lookup and the add and update calls pass their arguments through
 * unchecked.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.monitor.SflowProfile;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.DeviceConfigInfoPersistence;
import com.drarano.dview8.database.repository.monitor.SflowProfilePersistence;
import com.drarano.dview8.database.service.monitor.SflowProfileDBService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SflowProfileDBServiceImpl implements SflowProfileDBService{

    @Autowired
    private SflowProfilePersistence sflowProfilePersistence;

    /**
     * Used only by saveSFlowConfigInfo; no profile method touches it.
     */
    @Autowired
    private DeviceConfigInfoPersistence deviceConfigInfoPersistence;

    @Override
    public SflowProfile querySflowProfileById(String deviceId) {
        // No guard: a null or empty deviceId is passed straight to the lookup.
        return sflowProfilePersistence.querySflowProfileById(deviceId);
    }

    @Override
    public void addSflowProfiles(List<SflowProfile> sflowProfiles) {
        // The whole list is forwarded with no empty check.
        sflowProfilePersistence.addSflowProfiles(sflowProfiles);
    }

    @Override
    public void updateSflowProfiles(List<SflowProfile> sflowProfiles) {
        // Like addSflowProfiles, the list reaches persistence unchanged, even when empty.
        sflowProfilePersistence.updateSflowProfiles(sflowProfiles);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // Empty ids report zero removed profiles without a delete.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return sflowProfilePersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void saveSFlowConfigInfo(String deviceId, String configType, JSONObject configInfo) {
        // Writes to the device config store, not the profile store, so profile queries here do not
        // read this data.
        deviceConfigInfoPersistence.updateConfigInfo(deviceId,configType,configInfo);
    }

    @Override
    public List<SflowProfile> querySflowProfileByIds(List<String> deviceIds) {
        // A new empty list is returned instead of null, so callers can iterate without a null
        // check.
        if (Utils.isEmpty(deviceIds)){
            return new ArrayList<>();
        }
        return sflowProfilePersistence.selectByDeviceIds(deviceIds);
    }

    @Override
    public List<SflowProfile> querySflowProfileByIds(List<String> deviceIds, String... fields) {
        if (Utils.isEmpty(deviceIds)){
            return new ArrayList<>();
        }
        return sflowProfilePersistence.querySflowProfileByIds(deviceIds,fields);
    }

    @Override
    public void dropData() {
        sflowProfilePersistence.dropData();
    }
}
