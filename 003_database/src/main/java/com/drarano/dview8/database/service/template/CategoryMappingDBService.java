/*
 * Declares the storage contract for CategoryMapping records: add, lookup by id or by name and
 * category type, modifying the category id by record id, listing all, and counting.
 */
package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.CategoryMapping;

import java.util.List;

/**
 * Storage operations for CategoryMapping records.
 */
public interface CategoryMappingDBService {

    CategoryMapping add(CategoryMapping categoryMapping);

    CategoryMapping queryById(String id);

    CategoryMapping modifyCategoryIdById(String id, CategoryMapping categoryMapping);

    List<CategoryMapping> queryAll();

    /**
     * Takes no filter and returns a primitive long.
     */
    long count();

    CategoryMapping queryByNameAndCategoryType(String categoryName, String categoryType);
}
