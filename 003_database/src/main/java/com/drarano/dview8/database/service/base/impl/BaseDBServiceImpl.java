/*
 * Keeps simple key/value records (BaseData) through BasePersistence. Remove and update return true
 * only when exactly one row changed. addOrUpdateValue reads the key first, then updates the
 * existing row or inserts a new one.
 */
package com.drarano.dview8.database.service.base.impl;

import com.drarano.dview8.common.model.basic.BaseData;
import com.drarano.dview8.database.repository.base.BasePersistence;
import com.drarano.dview8.database.service.base.BaseDBService;

import java.util.Date;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BaseDBServiceImpl implements BaseDBService {

	@Autowired
	private BasePersistence basePersistence;

	@Override
	public void add(BaseData baseData) {
		basePersistence.add(baseData);
	}

	@Override
	public boolean removeByKey(String key) {
		// The result is true only for an affected count of exactly 1; both 0 and 2 give false.
		return basePersistence.removeByKey(key) == 1L;
	}

	@Override
	public boolean updateValueByKey(String key, String value) {
		return basePersistence.updateValueByKey(key, value) == 1L;
	}

	@Override
	public BaseData query(String key) {
		return basePersistence.query(key);
	}

	@Override
	public void addOrUpdateValue(String key, String value) {
		// The result of query decides the branch: an existing key is updated in place, and the
		// update's boolean result is not used.
		BaseData data = this.query(key);
		if (data != null) {
			updateValueByKey(key, value);
		} else {
			// A new row gets a random UUID id and the current time, along with the given key and
			// value.
			data = new BaseData(UUID.randomUUID().toString(), key, value, new Date());
			add(data);
		}
	}

}
