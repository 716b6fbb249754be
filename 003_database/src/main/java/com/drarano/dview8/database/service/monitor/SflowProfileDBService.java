/*
 * Declares storage calls for SflowProfile records keyed by device id: lookup of one or many, batch
 * add and update, removal, and saving a config entry given as a JSON object under a config type
 * string.
 */
package com.drarano.dview8.database.service.monitor;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.monitor.SflowProfile;

import java.util.List;

/**
 * Storage operations for SflowProfile records.
 */
public interface SflowProfileDBService {

    SflowProfile querySflowProfileById(String deviceId);

    void addSflowProfiles(List<SflowProfile> sflowProfiles);

    void updateSflowProfiles(List<SflowProfile> sflowProfiles);

    long removeByDeviceIds(List<String> deviceIds);

    void saveSFlowConfigInfo(String deviceId, String configType, JSONObject configInfo);

    List<SflowProfile> querySflowProfileByIds(List<String> deviceIds);

    List<SflowProfile> querySflowProfileByIds(List<String> deviceIds, String... fields);

    void dropData();
}
