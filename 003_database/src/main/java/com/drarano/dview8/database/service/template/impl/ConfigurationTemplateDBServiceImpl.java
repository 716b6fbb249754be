/*
 * Delegates configuration-template operations to ConfigurationTemplatePersistence, adding guards
 * that differ between methods. Bulk create, update, delete and save-or-update return early on
 * empty lists. Deletion first converts ids into template objects that carry only a configId.
 * Empty-input lookups return null, or a new empty list in the field-selecting variants. Paging
 * defaults apply only to likeConfigurationTemplates, and queryPageByIds and queryByCategoryNames
 * pass their arguments through unchanged.
 */
package com.drarano.dview8.database.service.template.impl;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.ConfigurationTemplatePersistence;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 设备采集模板Service 层实现类
 */
@Service
public class ConfigurationTemplateDBServiceImpl implements ConfigurationTemplateDBService {

    /**
     * Spring injects the persistence bean; it is the class's only state.
     */
    @Autowired
    private ConfigurationTemplatePersistence configurationTemplatePersistence;

    @Override
    public ConfigurationTemplate queryConfigurationTemplateById(String id) {
        // Only null is rejected; an empty id still reaches the persistence lookup.
        if (id == null) {
            return null;
        }
        return configurationTemplatePersistence.queryConfigurationTemplateById(id);
    }

    @Override
    public List<ConfigurationTemplate> queryAll() {
        return configurationTemplatePersistence.queryAll();
    }

    @Override
    public List<ConfigurationTemplate> likeConfigurationTemplates(ConfigurationTemplate configurationTemplate, Integer pageNum, Integer pageSize, Map<String, String> orders) {
        // Page number is normalised to 1 and page size to 10 when null or ≤0. Orders are not
        // defaulted here and go to persistence as given, null included.
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        return configurationTemplatePersistence.likeConfigurationTemplates(configurationTemplate, pageNum, pageSize, orders);
    }

    @Override
    public void createConfigurationTemplates(List<ConfigurationTemplate> configurationTemplates) {
        // Nothing to create, so the persistence call is skipped.
        if (Utils.isEmpty(configurationTemplates)) {
            return;
        }
        this.configurationTemplatePersistence.createConfigurationTemplates(configurationTemplates);
    }

    @Override
    public void updateConfigurationTemplates(List<ConfigurationTemplate> configurationTemplates) {
        if (Utils.isEmpty(configurationTemplates)) {
            return;
        }
        this.configurationTemplatePersistence.updateConfigurationTemplates(configurationTemplates);
    }

    @Override
    public void deleteConfigurationTemplates(List<String> configIds) {
        if (Utils.isEmpty(configIds)) {
            return;
        }
        // The persistence delete takes template objects, so each id is wrapped in a template with
        // only configId set. For example, ids x and y become two templates; a repeated id gives
        // two entries.
        List<ConfigurationTemplate> configurationTemplates = new ArrayList<>();
        for (String configId : configIds) {
            ConfigurationTemplate configurationTemplate = new ConfigurationTemplate();
            configurationTemplate.setConfigId(configId);
            configurationTemplates.add(configurationTemplate);
        }

        this.configurationTemplatePersistence.deleteConfigurationTemplates(configurationTemplates);
    }

    @Override
    public Integer likeCount(ConfigurationTemplate configurationTemplate) {
        return configurationTemplatePersistence.likeCount(configurationTemplate);
    }

    @Override
    public List<ConfigurationTemplate> queryConfigurationTemplateIn(List<String> configIds) {
        // Only a null list returns null; an empty list is still passed to the persistence query.
        if (configIds == null) {
            return null;
        }
        return configurationTemplatePersistence.queryConfigurationTemplateIn(configIds);
    }

    @Override
    public List<ConfigurationTemplate> queryConfigurationTemplateIn(List<String> configCategorys, String... fields) {
        // Unlike the one-argument overload, empty input returns a new empty list rather than null,
        // and the requested fields are passed on.
        return Utils.isEmpty(configCategorys) ? Lists.newArrayList()
                : this.configurationTemplatePersistence.queryConfigurationTemplateIn(configCategorys, fields);
    }

    @Override
    public PageUtils<ConfigurationTemplate> queryPageByIds(Map<String, Object> properties) {
        // The property map goes to persistence unchanged; paging and filtering come entirely from
        // its entries.
        return this.configurationTemplatePersistence.queryPageByIds(properties);
    }

    @Override
    public PageUtils<ConfigurationTemplate> queryByCategoryNames(List<String> categoryNames, String templateName, String
            vendorCategory, String vendorName, Integer pageNum, Integer pageSize, Map<String, String> orders) {

        // No defaults are applied here: null page values or orders reach persistence as given.
        return this.configurationTemplatePersistence.queryByCategoryNames(categoryNames, templateName, vendorCategory, vendorName, pageNum, pageSize, orders);

    }

    @Override
    public List<ConfigurationTemplate> queryAllByConfigName(ConfigurationTemplate configurationTemplate) {
        // Both the example and its configName must be non-null; otherwise null is returned without
        // querying.
        if (configurationTemplate == null || configurationTemplate.getConfigName() == null){
            return null;
        }
        else {
            return this.configurationTemplatePersistence.queryAllByConfigName(configurationTemplate);
        }
    }

    @Override
    public List<ConfigurationTemplate> queryAllByConfigCategory(ConfigurationTemplate configurationTemplate) {
        // Requires a non-null configCategory on the example, or returns null.
        if (configurationTemplate == null || configurationTemplate.getConfigCategory() == null){
            return null;
        }
        else {
            return this.configurationTemplatePersistence.queryAllByConfigCategory(configurationTemplate);
        }
    }

    @Override
    public List<ConfigurationTemplate> queryAllByVendorName(ConfigurationTemplate configurationTemplate) {
        // Requires a non-null vendorName on the example, or returns null.
        if (configurationTemplate == null || configurationTemplate.getVendorName() == null){
            return null;
        }
        else {
            return this.configurationTemplatePersistence.queryAllByVendorName(configurationTemplate);
        }
    }

    @Override
    public ConfigurationTemplate queryByConfigName(String configName) {
        if (Utils.isEmpty(configName)) {
            return null;
        }
        return this.configurationTemplatePersistence.queryByConfigName(configName);
    }

    @Override
    public List<ConfigurationTemplate> queryByConfigCategory(String configCategory, String... fields) {
        // Empty category input returns a new empty list, so callers can iterate without a null
        // check.
        if (Utils.isEmpty(configCategory)) {
            return Lists.newArrayList();
        }
        return this.configurationTemplatePersistence.queryByConfigCategory(configCategory,fields);

    }

    @Override
    public void saveOrUpdateConfigTemplates(List<ConfigurationTemplate> configurationTemplates) {
        // Skips the persistence call when the list is empty.
        if (Utils.isEmpty(configurationTemplates)) {
            return;
        }
        this.configurationTemplatePersistence.saveOrUpdateConfigTemplates(configurationTemplates);
    }

    @Override
    public void removeMigrationData() {
        // No argument or guard; the removal scope is decided entirely by persistence.
        configurationTemplatePersistence.removeMigrationData();
    }


}
