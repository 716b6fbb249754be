/*
 * Declares the storage operations for SystemActiveInfo records: single and batch inserts, updates
 * and deletes by id, removing every record, and reading all records or just one.
 */
package com.drarano.dview8.database.repository.system;

import com.drarano.dview8.common.model.system.SystemActiveInfo;

import java.util.List;

public interface SystemActiveInfoPersistence {

	void removeAll();

	SystemActiveInfo insert(SystemActiveInfo systemActiveInfo);

	List<SystemActiveInfo> batchInsert(List<SystemActiveInfo> systemActiveInfos);

	void deleteById(Object id);

	SystemActiveInfo updateById(SystemActiveInfo systemActiveInfo);

	int batchUpdateById(List<SystemActiveInfo> changeList);

	List<SystemActiveInfo> selectAll();

	SystemActiveInfo selectOne();
}
