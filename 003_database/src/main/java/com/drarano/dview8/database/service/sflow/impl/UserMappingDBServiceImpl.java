/*
 * Wraps the user-mapping persistence, adding defaults and empty-input checks before delegating.
 * The paged query fills in page size, page number and sort order when they are missing. The bulk
 * insert skips empty input, and the lookup by id returns null for a null id. The other methods
 * pass their arguments straight through.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.model.sflow.UserMapping;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.sflow.UserMappingPersistence;
import com.drarano.dview8.database.service.sflow.UserMappingDBService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserMappingDBServiceImpl implements UserMappingDBService {
	
	@Autowired
	private UserMappingPersistence userMappingPersistence;

	@Override
	public List<UserMapping> queryUserMappingByPage(UserMapping userMapping,
			Integer pageIndex, Integer pageNum, Map<String, String> sortMap) {
		// A null, zero or negative page size becomes 10, and a page index below 1 becomes 1. For
		// example, pageNum 0 and pageIndex -2 are sent as 10 and 1.
		if(pageNum == null || pageNum <= 0){
			pageNum = 10;
		}
		if(pageIndex == null || pageIndex <= 0){
			pageIndex = 1;
		}
		if(sortMap == null || sortMap.isEmpty()){
			// A fresh map replaces a null or empty one, so the caller's map is never changed; the
			// default asks for createTime in descending order.
			sortMap = new LinkedMap<String,String>();
			sortMap.put("createTime", "DESC");
		}
		return userMappingPersistence.queryUserMappingByPage(userMapping, pageIndex, pageNum, sortMap);
	}

	@Override
	public Long likeCount(UserMapping userMapping) {
		return userMappingPersistence.likeCount(userMapping);
	}

	@Override
	public void addUserMappings(List<UserMapping> userMappings) {
		// An empty list never reaches the persistence layer.
		if(!Utils.isEmpty(userMappings)){
			userMappingPersistence.addUserMappings(userMappings);
		}
		
	}

	@Override
	public UserMapping queryUserMapping(String id) {
		// Returns null without running a query when the id is null.
		if(id == null){
			return null;
		}
		return userMappingPersistence.queryUserMapping(id);
	}

	@Override
	public UserMapping queryUerMappingByCondition(String userName) {
		return userMappingPersistence.queryUerMappingByCondition(userName);
	}

	@Override
	public void removeUserMappings(List<String> ids) {
		userMappingPersistence.removeUserMappings(ids);
	}

	@Override
	public void updateUserMappings(List<UserMapping> userMappings) {
		userMappingPersistence.updateUserMappings(userMappings);
	}

	@Override
	public List<UserMapping> queryAllUserMappings() {
		return userMappingPersistence.queryAllUserMappings();
	}

	@Override
	public UserMapping queryUerMappingByName(String name) {
		return userMappingPersistence.queryUerMappingByName(name);
	}

	@Override
	public List<UserMapping> queryUserMappingByFields(Set<String> fieldSet, String... fields) {
		return userMappingPersistence.queryUserMappingByFields(fieldSet, fields);
	}

	@Override
	public void removeMigrationData() {
		userMappingPersistence.removeMigrationData();
	}

}
