/*
 * Wraps OrganizationPersistence with input checks for creating, updating, deleting and reading
 * organizations, keeping only the Spring-injected reference as state. Writes with a null object,
 * or with an id or id list that Utils.isEmpty reports empty, do nothing. Several reads answer null
 * instead of querying when their key is missing. The field-selecting reads forward a varargs list
 * of field names for persistence to use.
 */
package com.drarano.dview8.database.service.settings.impl;

import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.settings.OrganizationPersistence;
import com.drarano.dview8.database.service.settings.OrganizationDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrganizationDBServiceImpl implements OrganizationDBService {
	
	@Autowired
	private OrganizationPersistence organizationPersistence;
	
	@Override
	public void createOrganization(Organization organization) {
		if(organization != null){
			organizationPersistence.insertOrganization(organization);
		}
		
	}

	@Override
	public void updateOrganizations(Organization organization) {
		if(organization != null){
			organizationPersistence.updateOrganizations(organization);
		}
		
	}

	@Override
	public void deleteOrganizationsById(String id) {
		if(!Utils.isEmpty(id)){
			organizationPersistence.deleteOrganizationsById(id);
		}	
		
	}

	@Override
	public Organization queryOrganizationsById(String id) {
		if(id == null){
			return null;
		}
		return organizationPersistence.selectOrganizationById(id);
	}

	@Override
	public List<Organization> queryAll() {
		return organizationPersistence.queryAll();
	}

	/**
	 * Both the object and its name must be non-null; otherwise null comes back without a query, so
	 * an organization carrying only other fields finds nothing.
	 */
	@Override
	public List<Organization> queryAllByName(Organization organization) {
		if(organization != null){
			if(organization.getName() != null){
				return organizationPersistence.queryAllByName(organization);
			}
		}
		return null;
	}

	/**
	 * The varargs fields, possibly empty, are forwarded as they are; no organization id is taken.
	 */
	@Override
	public Organization showOrganizationTimeZone(String... fields) {
		return organizationPersistence.showOrganizationTimeZone(fields);
	}

	/**
	 * Unlike queryOrganizationsById, no null check on the id happens here.
	 */
	@Override
	public Organization queryOrganizationParamById(String id, String... fields) {
		return organizationPersistence.queryOrganizationParamById(id,fields);
	}

	@Override
	public void deleteOrganizations(List<String> ids) {
		if(!Utils.isEmpty(ids)){
			organizationPersistence.deleteOrganizations(ids);
		}		
	}

	/**
	 * An empty id list yields null, not an empty list, so callers must check for null.
	 */
	@Override
	public List<Organization> queryByIds(List<String> ids, String... fields) {
		if(!Utils.isEmpty(ids)){
			return organizationPersistence.queryByIds(ids,fields);
		}
		return null;
	}

}
