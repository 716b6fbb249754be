/*
 * Declares storage calls for Site records: create, update and remove one or many, and lookups by
 * id, by name within an organization, or by organization ids.
 */
package com.drarano.dview8.database.service.network;

import com.drarano.dview8.common.model.basic.Site;

import java.util.List;

/**
 * Storage operations for Site records.
 */
public interface SiteDBService {

    List<Site> queryAllSite();

    List<Site> querySiteByOrgId(String orgId);

    void createSite(Site site);

    void removeSiteById(String id);

    Site querySiteByName(String siteName, String orgId);

    Site selectSiteById(String siteId);

    /**
     * Returns only the id as a String, for callers that need no other Site fields.
     */
    String querySiteIdByName(String name, String orgId);

    List<String> querySiteIdByOrgIds(List<String> orgIds);

    void removeSiteByIds(List<String> ids);

    void removeMigrationData();

    void updateSite(Site site);

    List<Site> selectSiteByIds(List<String> siteIds);

    List<Site> selectSiteNames(List<String> siteIds);
}
