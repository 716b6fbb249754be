/*
 * Declares the storage contract for AttributeTemplate records. It covers add and modify by id,
 * both returning the record, and removal by id list. It also offers a filtered paged search with a
 * count, and lookups by id, ids, name, category id or vendor id. One category-id lookup returns a
 * single template and the other returns a list.
 */
package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.AttributeTemplate;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for AttributeTemplate records.
 */
public interface AttributeTemplateDBService {

    AttributeTemplate add(AttributeTemplate attributeTemplate);

    AttributeTemplate queryById(String id);

    AttributeTemplate modifyById(String id, AttributeTemplate attributeTemplate);

    void removeByIds(List<String> ids);

    /**
     * Filters on category id, vendor id, a name pattern, a boxed Boolean isBuiltin and vendor
     * category, then takes page number, page size and an orders map.
     */
    List<AttributeTemplate> queryByCategoryIdAndVendorIdAndName(String categoryId, String vendorId, String likeName, Boolean isBuiltin, String vendorCategory, Integer pageNum, Integer pageSize, Map<String, String> orders);

    /**
     * Takes the same five filters in the same order as queryByCategoryIdAndVendorIdAndName, and
     * returns a primitive long.
     */
    long countByNameAndDesc(String categoryId, String vendorId, String likeName, Boolean isBuiltin, String vendorCategory);

    /**
     * Returns a single template for a category id; queryTemplatesByCategoryId returns a list for
     * the same key.
     */
    AttributeTemplate queryByCategoryId(String categoryId);

    AttributeTemplate queryByName(String templateName);

    List<AttributeTemplate> queryAttributeTemplateIn(List<String> ids);

    List<AttributeTemplate> queryTemplatesByCategoryId(String categoryId);

    List<AttributeTemplate> queryTemplatesByVendorId(String vendorId);

    List<AttributeTemplate> queryAll();
}
