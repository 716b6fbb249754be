/*
 * Manages REST API key records through the Spring-injected RestApiKeyPersistence. Each method
 * either forwards directly or first checks its input. Missing keys, ids, names or user ids
 * short-circuit to null for lookups, false for Boolean checks and a no-op for writes. The paged
 * query fills in defaults for page, size and sort order before querying. The count method takes
 * the same filters without paging.
 */
package com.drarano.dview8.database.service.settings.impl;

import com.drarano.dview8.common.model.basic.RestApiKey;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.settings.RestApiKeyPersistence;
import com.drarano.dview8.database.service.settings.RestApiKeyDBService;

import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RestApiKeyDBServiceImpl implements RestApiKeyDBService {
	
	@Autowired
	private RestApiKeyPersistence restApiKeyPersistence;

	@Override
	public void createRestApiKey(RestApiKey key) {
		if(key != null){
			restApiKeyPersistence.createRestApiKey(key);
		}
		
	}

	@Override
	public void updateRestApiKey(RestApiKey key) {
		if(key != null){
			restApiKeyPersistence.updateRestApiKey(key);
		}
		
	}

	@Override
	public void deleteRestApiKey(String id) {
		if(!Utils.isEmpty(id)){
			restApiKeyPersistence.deleteRestApiKey(id);
		}
		
	}

	@Override
	public RestApiKey queryRestApiKeyById(String id) {
		if(id == null){
			return null;
		}
		return restApiKeyPersistence.queryRestApiKeyById(id);
	}

	@Override
	public void createRestApiKeys(List<RestApiKey> t) {
		if(!Utils.isEmpty(t)){
			restApiKeyPersistence.createRestApiKeys(t);
		}
	}


	@Override
	public void deleteRestApiKeys(List<String> ids) {
		if(!Utils.isEmpty(ids)){
			restApiKeyPersistence.deleteRestApiKeys(ids);
		}
	}

	/**
	 * An empty key returns false without a lookup; otherwise the Boolean from persistence is
	 * returned unchanged.
	 */
	@Override
	public Boolean checkKey(String key) {
		if(!Utils.isEmpty(key)){
			return restApiKeyPersistence.checkKey(key);
		}
		return false;
	}

	/**
	 * Both an id and a status are needed; missing either gives false, which callers cannot tell
	 * apart from a false result returned by persistence.
	 */
	@Override
	public Boolean modifyRestApiKeyStatus(String id, Integer status) {
		if(!Utils.isEmpty(id) && status != null){
			return restApiKeyPersistence.updateRestApiKeyStatus(id , status);
		}
		return false;
	}

	@Override
	public RestApiKey queryRestApiKeyBykey(String key) {
		if(!Utils.isEmpty(key)){
			return restApiKeyPersistence.selectRestApiKeyBykey(key);
		}
		return null;
	}
	
	@Override
	public List<RestApiKey> queryRestApiKeyByUserId(String userId , String... fields) {
		if(!Utils.isEmpty(userId)){
			return restApiKeyPersistence.selectRestApiKeyByUserId(userId , fields);
		}
		return null;
	}

	@Override
	public Boolean removeMigrationData() {
		return restApiKeyPersistence.removeMigrationData();
	}
	
	@Override
	public List<RestApiKey> queryRestApiKey(List<String> userId,String keyName, String orgId, Integer currentPage, Integer pageSize, LinkedMap<String, String> situation) {
		// Paging defaults: a null or non-positive size becomes 10 and a null or non-positive page
		// becomes 1, so pageSize 0 with currentPage -2 is queried as page 1 with 10 rows.
		if(pageSize == null || pageSize <= 0 ){
			pageSize = 10;
		}
		if(currentPage == null || currentPage <= 0){
			currentPage = 1;
		}
		// An absent or empty sort map is replaced by a new one ordering by updateTime descending;
		// a non-empty caller map is passed on untouched, keeping its LinkedMap insertion order.
		if (situation == null || situation.isEmpty()) {
			situation = new LinkedMap<String, String>();
			situation.put("updateTime", "DESC");
		}
		return restApiKeyPersistence.selectRestApiKey(userId,keyName,orgId, currentPage, pageSize, situation);
	}

	/**
	 * Takes the same filters as queryRestApiKey but no paging or sort arguments, and applies no
	 * defaults.
	 */
	@Override
	public long countRestApiKey(List<String> userId,String keyName, String orgId) {
		return restApiKeyPersistence.count(userId,keyName, orgId);
	}

	/**
	 * Not guarded: a null or empty list goes straight to persistence.
	 */
	@Override
	public void removeRestApiKeyByUserIds(List<String> userIds) {
		restApiKeyPersistence.removeRestApiKeyByUserIds(userIds);
	}

	@Override
	public RestApiKey selectRestApiKeyByName(String name) {
		if(!Utils.isEmpty(name)){
			return restApiKeyPersistence.selectRestApiKeyByName(name);
		}
		return null;
	}
}
