/*
 * Delegates configuration-category reads and writes to ConfigurationCategoryPersistence. The bulk
 * update also writes configuration templates through ConfigurationTemplatePersistence. Create and
 * delete return early on empty lists. The id lookup checks only for null, and the paged query
 * fills in default page size, page number and sort order. Several lookups, such as likeCount and
 * the id-list query, pass their arguments through without any check.
 */
package com.drarano.dview8.database.service.template.impl;

import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.ConfigurationCategoryPersistence;
import com.drarano.dview8.database.repository.template.ConfigurationTemplatePersistence;
import com.drarano.dview8.database.service.template.ConfigurationCategoryDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigurationCategoryDBServiceImpl implements ConfigurationCategoryDBService {

    @Autowired
    private ConfigurationCategoryPersistence configurationCategoryPersistence;

    /**
     * Used only by updateConfigurationCategorys, so categories and their templates can be updated
     * in one call.
     */
    @Autowired
    private ConfigurationTemplatePersistence configurationTemplatePersistence;

    @Override
    public ConfigurationCategory queryConfigurationCategoryById(String id) {
        // Only null is rejected; an empty string still reaches the persistence lookup.
        if (id == null) {
            return null;
        }
        return configurationCategoryPersistence.queryConfigurationCategoryById(id);
    }

    @Override
    public List<ConfigurationCategory> queryAll() {
        return configurationCategoryPersistence.queryAll();
    }

    @Override
    public void createConfigurationCategorys(List<ConfigurationCategory> configurationCategorys) {
        // Skips the persistence call when there is nothing to create.
        if (Utils.isEmpty(configurationCategorys)) {
            return;
        }
        configurationCategoryPersistence.createConfigurationCategorys(configurationCategorys);
    }

    @Override
    public void updateConfigurationCategorys(List<ConfigurationCategory> configurationCategorys, List<ConfigurationTemplate> configurationTemplates) {
        // Each list is checked on its own, categories are written first, and either write may be
        // skipped. For example, an empty category list with two templates updates only the
        // templates.
        if (!Utils.isEmpty(configurationCategorys)) {
            this.configurationCategoryPersistence.updateConfigurationCategorys(configurationCategorys);
        }
        if (!Utils.isEmpty(configurationTemplates)) {
            this.configurationTemplatePersistence.updateConfigurationTemplates(configurationTemplates);
        }
    }

    @Override
    public void deleteConfigurationCategorys(List<String> ids) {
        if (Utils.isEmpty(ids)) {
            return;
        }
        this.configurationCategoryPersistence.deleteConfigurationCategorys(ids);
    }

    /**
     * The example object is passed through as is, null included.
     */
    @Override
    public Integer likeCount(ConfigurationCategory configurationCategory) {
        return configurationCategoryPersistence.likeCount(configurationCategory);
    }

    @Override
    public List<ConfigurationCategory> queryAllQuickCategory() {
        return configurationCategoryPersistence.queryAllQuickCategory();
    }

    @Override
    public List<ConfigurationCategory> queryConfigurationCategoryByIds(List<String> ids) {
        // No empty check here, unlike the delete and create methods.
        return configurationCategoryPersistence.queryConfigurationCategoryByIds(ids);
    }

    @Override
    public void removeMigrationData() {
        configurationCategoryPersistence.removeMigrationData();
    }

    @Override
    public List<ConfigurationCategory> queryCfgCategorysWithPage(ConfigurationCategory configurationCategory, Integer pageNum, Integer pageSize, Map<String, String> orders) {
        // A null or non-positive page size becomes 10 and page number becomes 1. Without orders, a
        // LinkedMap sorts by updateTime descending, so pageNum null, pageSize 20 and no orders
        // gives page 1 of 20, newest first.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        if (orders == null || orders.isEmpty()) {
            orders = new LinkedMap<>();
            orders.put("updateTime", "DESC");
        }
        return configurationCategoryPersistence.selectCfgCategorysWithPage(configurationCategory, pageNum, pageSize, orders);
    }

    @Override
    public List<ConfigurationCategory> queryAllByConfigCategoryName(ConfigurationCategory configurationCategory) {
        // Needs both the example object and its configCategoryName; when either is null the result
        // is null, not an empty list.
        if (configurationCategory == null || configurationCategory.getConfigCategoryName() == null){
            return null;
        }
        else {
            return this.configurationCategoryPersistence.queryAllByConfigCategoryName(configurationCategory);
        }
    }



}
