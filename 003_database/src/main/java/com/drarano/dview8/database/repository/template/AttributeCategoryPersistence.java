/*
 * Declares storage for AttributeCategory records on the generic repository with String keys. It
 * adds a filtered page with its count, lookup by name, an update by id that returns a record, and
 * a read by a list of ids.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of AttributeCategory documents.
 */
public interface AttributeCategoryPersistence extends DViewPersistenceRepository<AttributeCategory, String> {

    /**
     * countByNameAndDesc takes the same name, description and isBuiltIn filters, so a page bounded
     * by start and limit and its total come from one filter. sortMap sets the order.
     */
    List<AttributeCategory> selectByNameAndDesc(String name, String description, Boolean isBuiltIn, Integer start, Integer limit, Map<String, String> sortMap);

    long countByNameAndDesc(String name, String description, Boolean isBuiltIn);

    AttributeCategory selectByName(String name);

    /**
     * Returns an AttributeCategory rather than void, so the caller gets a record back from the
     * update.
     */
    AttributeCategory updateById(String id, AttributeCategory attrTemBean);

    List<AttributeCategory> selectByIds(List<String> ids);
}
