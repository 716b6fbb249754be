/*
 * Declares storage for UserMapping records: list adds, updates and removals, lookups by id,
 * condition or name, a full listing, a read by a set of MAC addresses with chosen columns, a paged
 * search with its count, and removal of migration data.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.model.sflow.UserMapping;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Storage of UserMapping documents.
 */
public interface UserMappingPersistence {

	Long likeCount(UserMapping userMapping);

	void addUserMappings(List<UserMapping> userMappings);

	UserMapping queryUserMapping(String id);

	UserMapping queryUerMappingByCondition(String condition);

	void removeUserMappings(List<String> userIds);

	void updateUserMappings(List<UserMapping> userMappings);

	/**
	 * Pairs with likeCount, which takes the same sample UserMapping, so a page set by pageIndex
	 * and pageSize and its total come from one filter.
	 */
	List<UserMapping> queryUserMappingByPage(UserMapping userMapping, Integer pageIndex, Integer pageSize, Map<String, String> orderbyFields);

	List<UserMapping> queryAllUserMappings();

	UserMapping queryUerMappingByName(String name);

	/**
	 * columns is a plain array, not varargs, so callers must build one.
	 */
	List<UserMapping> queryUserMappingByFields(Set<String> macAddrs, String[] columns);

	void removeMigrationData();
}
