/*
 * Spring service over SwitchDLMSPersistence for per-device switch records. Every lookup returns
 * null when no device id is given, the variant taking fields included. The delete returns zero for
 * empty input, and the add methods return their null or empty argument unchanged.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.SwitchDLMS;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.SwitchDLMSPersistence;
import com.drarano.dview8.database.service.monitor.SwitchDLMSDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SwitchDLMSDBServiceImpl implements SwitchDLMSDBService{

    @Autowired
    private SwitchDLMSPersistence switchDLMSPersistence;


    @Override
    public SwitchDLMS add(SwitchDLMS switchDLMS) {
        // A null record is returned unchanged, and no insert runs.
        if (switchDLMS == null){
            return switchDLMS;
        }
        return switchDLMSPersistence.insert(switchDLMS);
    }

    @Override
    public List<SwitchDLMS> adds(List<SwitchDLMS> switchDLMSS) {
        // A null or empty list is passed back as given, without a batch insert.
        if (Utils.isEmpty(switchDLMSS)){
            return switchDLMSS;
        }
        return switchDLMSPersistence.batchInsert(switchDLMSS);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // No ids means no delete and a count of zero.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return switchDLMSPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public SwitchDLMS queryByDeviceId(String deviceId) {

        // Returns a single record per device, or null when deviceId is empty.
        if (Utils.isEmpty(deviceId)){
            return null;
        }

        return switchDLMSPersistence.selectByDeviceId(deviceId);
    }

    @Override
    public List<SwitchDLMS> queryByDeviceIds(List<String> deviceIds) {

        // Empty id lists yield null rather than an empty list.
        if (Utils.isEmpty(deviceIds)){
            return null;
        }
        return switchDLMSPersistence.selectByDeviceIds(deviceIds);
    }

    @Override
    public List<SwitchDLMS> queryByDeviceIds(List<String> deviceIds, String... fields) {

        // Unlike the stack info service, the fields variant here also returns null on empty input.
        if (Utils.isEmpty(deviceIds)){
            return null;
        }
        return switchDLMSPersistence.queryByDeviceIds(deviceIds,fields);
    }

    @Override
    public void dropData() {
        switchDLMSPersistence.dropData();
    }
}
