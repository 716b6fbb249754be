/*
 * Spring service for profile records over ProfilePersistence. It adds paging defaults and
 * empty-input guards for network deletion and map updates, and passes other calls through
 * unchanged.
 */
package com.drarano.dview8.database.service.maintenance.impl;

import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.maintenance.ProfilePersistence;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProfileDBServiceImpl implements ProfileDBService {

	/**
	 * Each method here delegates to this repository.
	 */
	@Autowired
	private ProfilePersistence profilePersistence;
	
	@Override
	public void saveProfiles(List<Profile> profiles) {
		profilePersistence.saveProfiles(profiles);
	}

	@Override
	public void updateProfile(Profile profile) {
		profilePersistence.updateProfile(profile);
	}

	@Override
	public void deleteProfile(List<String> ids) {
		profilePersistence.deleteProfile(ids);
	}

	@Override
	public Profile queryProfileById(String id) {
		return profilePersistence.queryProfileById(id);
	}

	@Override
	public PageUtils<Profile> pageProfile(Profile searchMap,
			List<SiteHierarchy> siteHierarchiesByUserId, Integer page, Integer limit,
			Map<String, Object> orderFields) {
		
		// A missing or non-positive page number falls back to the first page.
		if(page == null || page <= 0 ) {
			page = 1;
		}
		// The limit defaults to 10 the same way: page 0 and limit -5 become page 1 of 10, while
		// page 3 and limit 25 pass through unchanged.
		if(limit == null || limit <= 0) {
			limit = 10;
		}
		// The profile object itself serves as the search criteria, alongside the site hierarchies
		// and order fields.
		return profilePersistence.pageProfile(searchMap,
				siteHierarchiesByUserId, page, limit, orderFields);
	}

	@Override
	public List<Profile> queryProfileBy(String name, String networkId, String deviceId,
			String profileName) {
		return profilePersistence.queryProfileBy(name, networkId, deviceId, profileName);
	}

	@Override
	public List<Profile> queryProfileProBy(String networkId, String deviceId, String profileName, String ...field) {
		return profilePersistence.queryProfileProBy(networkId, deviceId, profileName,field);
	}

	@Override
	public List<Profile> queryProfilesByTemplateIds(List<String> templateIds){
		return profilePersistence.queryProfilesByTemplateIds(templateIds);
	}
	
	@Override
	public void deleteProfileByNetworkId(String networkId) {
		// An empty network id returns before the repository call.
		if(Utils.isEmpty(networkId)) {
			return;
		}
		profilePersistence.deleteProfileByNetworkId(networkId);
	}

	@Override
	public long deleteByNetworkIds(List<String> networkIds) {
		if(Utils.isEmpty(networkIds)) {
			// Empty input reports zero removed.
			return 0;
		}
		return profilePersistence.deleteByNetworkIds(networkIds);
	}

	@Override
	public void removeMigrationData() {
		profilePersistence.removeMigrationData();
	}

	@Override
	public void updateProfiles(Map<String, Object> updateData, String id) {
		// Both an id and a non-empty update map are required; otherwise nothing is written.
		if(Utils.isEmpty(id) || Utils.isEmpty(updateData)) {
			return;
		}
		profilePersistence.updateProfiles(updateData, id);
	}
	
}
