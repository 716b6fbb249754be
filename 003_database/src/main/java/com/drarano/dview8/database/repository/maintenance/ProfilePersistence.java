/*
 * Declares Profile operations: batch save, single update, and deletes by id list or network. It
 * has a paged search that returns PageUtils, lookups by id, filters or template ids, and a
 * migration clean-up.
 */
package com.drarano.dview8.database.repository.maintenance;

import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;

/**
 * Storage of Profile documents.
 */
public interface ProfilePersistence {

	void saveProfiles(List<Profile> profiles);

	void updateProfile(Profile profile);

	void deleteProfile(List<String> profileIds);

	PageUtils<Profile> pageProfile(Profile profile, List<SiteHierarchy> hierarchyManages, Integer pageNum, Integer pageSize, Map<String, Object> params);

	Profile queryProfileById(String profileId);

	List<Profile> queryProfileBy(String site, String networkId, String groupId, String name);

	List<Profile> queryProfilesByTemplateIds(List<String> configIds);

	void deleteProfileByNetworkId(String networkId);

	long deleteByNetworkIds(List<String> networkIds);

	void removeMigrationData();

	/**
	 * The varargs includeFields names the fields to load; updateProfiles takes a field map and one
	 * network id.
	 */
	List<Profile> queryProfileProBy(String networkId, String groupId, String name, String... includeFields);

	void updateProfiles(Map<String, Object> fields, String networkId);
}
