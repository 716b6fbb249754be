/*
 * Declares storage for Organization records: insert, update and lookup of one record, deletes by
 * one id or a list of ids, a full listing, a name match taken from a sample Organization, and
 * reads that take a trailing String varargs.
 */
package com.drarano.dview8.database.repository.settings;

import com.drarano.dview8.common.model.basic.Organization;

import java.util.List;

/**
 * Storage of Organization documents.
 */
public interface OrganizationPersistence {

    void insertOrganization(Organization organization);

    Organization selectOrganizationById(String id);

    void updateOrganizations(Organization organization);

    void deleteOrganizationsById(String organizations);

    List<Organization> queryAll();

    List<Organization> queryAllByName(Organization organization);

    void deleteOrganizations(List<String> organizations);

    /**
     * The varargs can be left out at the call site, so the method also works with the id list
     * alone.
     */
    List<Organization> queryByIds(List<String> ids, String... other);

    Organization showOrganizationTimeZone(String... jsonPath);

    /**
     * Takes the same varargs as the id-list query, but applies it to a single id and returns one
     * Organization.
     */
    Organization queryOrganizationParamById(String id, String... other);
}
