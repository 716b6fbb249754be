/*
 * Declares storage for CategoryMapping records on the generic repository with String keys, adding
 * one lookup by name together with category type.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.CategoryMapping;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

/**
 * Storage of CategoryMapping documents.
 */
public interface CategoryMappingPersistence extends DViewPersistenceRepository<CategoryMapping, String> {

    CategoryMapping selectByNameAndCategoryType(String name, String categoryType);
}
