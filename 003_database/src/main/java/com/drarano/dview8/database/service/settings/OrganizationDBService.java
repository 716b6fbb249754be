/*
 * Declares storage calls for Organization records: create, update, deletion by id or ids, lookups
 * by id, ids or name, listing, and field-limited reads.
 */
package com.drarano.dview8.database.service.settings;

import com.drarano.dview8.common.model.basic.Organization;

import java.util.List;

/**
 * Storage operations for Organization records.
 */
public interface OrganizationDBService {

	void createOrganization(Organization organization);

	void updateOrganizations(Organization organization);

	void deleteOrganizationsById(String id);

	Organization queryOrganizationsById(String id);

	List<Organization> queryAll();

	List<Organization> queryAllByName(Organization organization);

	/**
	 * Takes only field names and no id, returning a single Organization.
	 */
	Organization showOrganizationTimeZone(String... fields);

	Organization queryOrganizationParamById(String id, String... fields);

	void deleteOrganizations(List<String> ids);

	List<Organization> queryByIds(List<String> ids, String... fields);
}
