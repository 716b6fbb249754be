/*
 * Implements ConfigurationDBService through two persistence beans. Configuration views are looked
 * up and bulk-created through ConfigurationViewPersistence, and device profile information is read
 * through DeviceConfigInfoPersistence, with no argument checks.
 */
package com.drarano.dview8.database.service.template.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.template.ConfigurationView;
import com.drarano.dview8.database.repository.monitor.DeviceConfigInfoPersistence;
import com.drarano.dview8.database.repository.template.ConfigurationViewPersistence;
import com.drarano.dview8.database.service.template.ConfigurationDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigurationViewDBServiceImpl implements ConfigurationDBService {

    @Autowired
    private ConfigurationViewPersistence configurationViewPersistence;

    @Autowired
    private DeviceConfigInfoPersistence deviceConfigInfoPersistence;

    @Override
    public ConfigurationView queryBy(String configCategory, String vendorName) {
        return this.configurationViewPersistence.queryBy(configCategory, vendorName);
    }

    @Override
    public void createConfigurationViews(List<ConfigurationView> configurationViews) {
        this.configurationViewPersistence.createConfigurationViews(configurationViews);
    }

    @Override
    public JSONObject getProfileInfo(String moId, String field) {
        // Profile data comes from the device config persistence, not the view store, and is keyed
        // by moId and the requested field.
        return this.deviceConfigInfoPersistence.getDeviceInfo(moId, field);
    }
}
