/*
 * Stores configuration profiles, with batch save, single and map-driven updates, deletes by id
 * list or network, and a paged search limited by a site hierarchy list.
 */
package com.drarano.dview8.database.service.maintenance;

import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.utils.PageUtils;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for Profile records.
 */
public interface ProfileDBService {

	void saveProfiles(List<Profile> profiles);

	void updateProfile(Profile profile);

	void deleteProfile(List<String> ids);

	Profile queryProfileById(String id);

	/**
	 * Returns a PageUtils wrapper; the search criteria come as a Profile, together with page,
	 * limit and a String-to-Object order map.
	 */
	PageUtils<Profile> pageProfile(Profile searchMap, List<SiteHierarchy> siteHierarchiesByUserId, Integer page, Integer limit, Map<String, Object> orderFields);

	List<Profile> queryProfileBy(String name, String networkId, String deviceId, String profileName);

	List<Profile> queryProfileProBy(String networkId, String deviceId, String profileName, String... field);

	List<Profile> queryProfilesByTemplateIds(List<String> templateIds);

	void deleteProfileByNetworkId(String networkId);

	long deleteByNetworkIds(List<String> networkIds);

	void removeMigrationData();

	/**
	 * Takes a String-to-Object map and a single id.
	 */
	void updateProfiles(Map<String, Object> updateData, String id);
}
