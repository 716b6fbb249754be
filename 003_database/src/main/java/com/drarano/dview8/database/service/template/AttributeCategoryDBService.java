/*
 * Declares the storage contract for AttributeCategory records. It covers add and modify, both
 * returning the record, and removal by id list. It also offers a paged name and description search
 * with a matching count, and lookups by id, ids, name or all.
 */
package com.drarano.dview8.database.service.template;

import com.drarano.dview8.common.model.template.AttributeCategory;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for AttributeCategory records.
 */
public interface AttributeCategoryDBService {

    AttributeCategory add(AttributeCategory attributeCategory);

    AttributeCategory modifyById(String id, AttributeCategory attributeCategory);

    void removeByIds(List<String> ids);

    /**
     * Takes name, description and a boxed Boolean isBuiltin, then page number, page size and an
     * orders map.
     */
    List<AttributeCategory> likeByNameAndDesc(String name, String desc, Boolean isBuiltin, Integer pageNum, Integer pageSize, Map<String, String> orders);

    /**
     * Takes the same three filters as likeByNameAndDesc, without paging, and returns a primitive
     * long.
     */
    long countByNameAndDesc(String likeName, String likeDescription, Boolean isBuiltin);

    AttributeCategory queryById(String id);

    List<AttributeCategory> queryAll();

    AttributeCategory queryByName(String name);

    List<AttributeCategory> queryByIds(List<String> categoryIds);
}
