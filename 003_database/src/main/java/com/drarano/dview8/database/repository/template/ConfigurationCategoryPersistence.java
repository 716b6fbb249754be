/*
 * Declares the storage operations for configuration categories. They cover lookup by one id or a
 * list of ids, whole-collection and quick-category reads, name-matched queries that take an
 * example object, and paged queries with a separate count. Writes are list-based creates, updates
 * and deletes, plus a bulk removal of migration data.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.ConfigurationCategory;

import java.util.List;
import java.util.Map;

public interface ConfigurationCategoryPersistence {
    public ConfigurationCategory queryConfigurationCategoryById(String id);
    public List<ConfigurationCategory> queryAll();
    public List<ConfigurationCategory> queryAllByConfigCategoryName(ConfigurationCategory configurationCategory);
    public void createConfigurationCategorys(List<ConfigurationCategory> configurationCategorys);
    public void updateConfigurationCategorys(List<ConfigurationCategory> configurationCategorys);
    /**
     * Deletion takes plain id strings, while create and update take whole ConfigurationCategory
     * objects.
     */
    public void deleteConfigurationCategorys(List<String> ids);

    /**
     * Takes the same filter type as selectCfgCategorysWithPage. The result is a boxed Integer, so
     * a caller that unboxes it into an int throws NullPointerException if it is null.
     */
    public Integer likeCount(ConfigurationCategory configurationCategory);

    /**
     * Page number and size are boxed Integers, so null compiles here. Ordering is passed as a
     * String-to-String map.
     */
    public List<ConfigurationCategory> selectCfgCategorysWithPage(ConfigurationCategory configurationCategory, Integer pageNum, Integer pageSize, Map<String,String> orderMap);
    public List<ConfigurationCategory> queryAllQuickCategory();

    public List<ConfigurationCategory> queryConfigurationCategoryByIds(List<String> ids);
    public void removeMigrationData();
}
