/*
 * Declares key-value storage of BaseData, with add, query, removal and value update by key, plus a
 * combined add-or-update by key.
 */
package com.drarano.dview8.database.service.base;

import com.drarano.dview8.common.model.basic.BaseData;

/**
 * Storage operations for Base records.
 */
public interface BaseDBService {

	void add(BaseData baseData);

	boolean removeByKey(String key);

	boolean updateValueByKey(String key, String value);

	BaseData query(String key);

	void addOrUpdateValue(String key, String value);
}
