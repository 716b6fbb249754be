/*
 * Passes category mappings straight to CategoryMappingPersistence for insert, lookup, count and a
 * one-field update, without checking any argument.
 */
package com.drarano.dview8.database.service.template.impl;

import com.drarano.dview8.common.model.template.CategoryMapping;
import com.drarano.dview8.database.repository.template.CategoryMappingPersistence;
import com.drarano.dview8.database.service.template.CategoryMappingDBService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CategoryMappingDBServiceImpl implements CategoryMappingDBService {
    
    @Autowired
    private CategoryMappingPersistence categoryMappingPersistence;
    
    @Override
    public CategoryMapping add(CategoryMapping categoryMapping) {
        return categoryMappingPersistence.insert(categoryMapping);
    }
    
    @Override
    public CategoryMapping queryById(String id) {
        return categoryMappingPersistence.selectById(id);
    }
    
    @Override
    public CategoryMapping modifyCategoryIdById(String id, CategoryMapping categoryMapping) {
        // Only categoryId goes into the field map, so the other values of the passed mapping are
        // not sent to updateById. A null categoryMapping throws NullPointerException here.
        Map<String, Object> fileds = new HashMap<>();
        fileds.put("categoryId", categoryMapping.getCategoryId());
        return categoryMappingPersistence.updateById(id, fileds);
    }
    
    @Override
    public List<CategoryMapping> queryAll() {
        return this.categoryMappingPersistence.selectAll();
    }
    
    @Override
    public long count() {
        return this.categoryMappingPersistence.count();
    }

    /**
     * Looks a mapping up by its name and type together, and passes both values on unchanged.
     */
    @Override
    public CategoryMapping queryByNameAndCategoryType(String categoryName, String categoryType) {
        return categoryMappingPersistence.selectByNameAndCategoryType(categoryName, categoryType);
    }

}
