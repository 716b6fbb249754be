/*
 * Declares storage for AttributeTemplate records on the generic repository with String keys. It
 * adds a filtered page with its count, lookups by category id or name, a read by a list of ids, an
 * update by id that returns a record, and listings by category id or vendor id.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of AttributeTemplate documents.
 */
public interface AttributeTemplatePersistence extends DViewPersistenceRepository<AttributeTemplate, String> {

    /**
     * countByNameAndDesc takes the same five filters but orders them categoryId, name, vendorId,
     * while this method orders them categoryId, vendorId, name. Both name and vendorId are
     * Strings, so a swap still compiles and callers must watch the order.
     */
    List<AttributeTemplate> queryByCategoryIdAndVendorIdAndName(String categoryId, String vendorId, String name, Boolean isBuiltIn, String description, Integer start, Integer limit, Map<String, String> sortMap);

    long countByNameAndDesc(String categoryId, String name, String vendorId, Boolean isBuiltIn, String description);

    AttributeTemplate queryByCategoryId(String categoryId);

    AttributeTemplate selectByName(String name);

    List<AttributeTemplate> queryAttributeTemplateIn(List<String> ids);

    AttributeTemplate updateById(String id, AttributeTemplate attrTemBean);

    List<AttributeTemplate> selectTemplatesByCategoryId(String attrCategoryId);

    List<AttributeTemplate> selectTemplatesByVendorId(String vendorId);
}
