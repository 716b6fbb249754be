/*
 * Declares a single paged lookup of ConfigurationCategory2 records, filtered by name, description
 * and two flags, for storage code to implement.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.ConfigurationCategory2;

import java.util.List;

public interface ConfigurationCategory2Persistance {
    public List<ConfigurationCategory2> selectConfigurationCategory2(Integer pageNo, Integer pageSize, String configCategoryName, String description, Boolean quickConfigured, Boolean isBuiltIn);
}
