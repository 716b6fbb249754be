/*
 * Declares the storage contract for UserMapping records. It covers a paged search with a matching
 * count, batch add, update and remove, and lookups by id, user name, name or a set of field
 * values. It also offers listing every mapping and removeMigrationData.
 */
package com.drarano.dview8.database.service.sflow;

import com.drarano.dview8.common.model.sflow.UserMapping;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Storage operations for UserMapping records.
 */
public interface UserMappingDBService {

	List<UserMapping> queryUserMappingByPage(UserMapping userMapping, Integer pageIndex, Integer pageNum, Map<String, String> sortMap);

	/**
	 * Takes the same UserMapping condition type as queryUserMappingByPage, without paging, and
	 * returns a Long.
	 */
	Long likeCount(UserMapping userMapping);

	void addUserMappings(List<UserMapping> userMappings);

	UserMapping queryUserMapping(String id);

	UserMapping queryUerMappingByCondition(String userName);

	void removeUserMappings(List<String> ids);

	void updateUserMappings(List<UserMapping> userMappings);

	List<UserMapping> queryAllUserMappings();

	UserMapping queryUerMappingByName(String name);

	/**
	 * Takes a set of values, then field names as varargs; with none given the array is empty.
	 */
	List<UserMapping> queryUserMappingByFields(Set<String> fieldSet, String... fields);

	void removeMigrationData();
}
