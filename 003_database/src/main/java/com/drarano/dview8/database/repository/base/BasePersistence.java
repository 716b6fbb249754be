/*
 * Declares storage for BaseData entries keyed by a String key: add, remove, read, and replace the
 * value by key.
 */
package com.drarano.dview8.database.repository.base;

import com.drarano.dview8.common.model.basic.BaseData;

/**
 * Storage of BaseData documents.
 */
public interface BasePersistence {

    void add(BaseData baseData);

    long removeByKey(String key);

    long updateValueByKey(String key, String value);

    BaseData query(String key);
}
