/*
 * Declares Site storage on the shared repository. It adds lookups by organisation id, by
 * organisation id plus name, either as a whole Site or as its id String, and by id or name lists,
 * plus a site update and a migration cleanup.
 */
package com.drarano.dview8.database.repository.network;

import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of Site documents.
 */
public interface SitePersistence extends DViewPersistenceRepository<Site, String> {

    List<Site> selectSiteByOrgId(String orgId);

    Site selectSiteByName(String orgId, String name);

    String selectSiteIdByName(String orgId, String name);

    List<String> selectSiteIdByOrgIds(List<String> orgIds);

    void removeMigrationData();

    void updateSiteById(Site site);

    List<Site> selectSiteByIds(List<String> siteIdList);

    List<Site> selectSiteNames(List<String> names);
}
