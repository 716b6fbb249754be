/*
 * Declares the storage contract for ConfigurationView records: a lookup by config category and
 * vendor name, batch creation, and profile info for a mo id and field.
 */
package com.drarano.dview8.database.service.template;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.template.ConfigurationView;

import java.util.List;

/**
 * Storage operations for Configuration records.
 */
public interface ConfigurationDBService {

    ConfigurationView queryBy(String configCategory, String vendorName);

    void createConfigurationViews(List<ConfigurationView> configurationViews);

    /**
     * Returns a fastjson JSONObject, not a model type.
     */
    JSONObject getProfileInfo(String moId, String field);
}
