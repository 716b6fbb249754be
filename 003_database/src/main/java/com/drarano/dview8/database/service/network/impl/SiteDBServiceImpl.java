package com.drarano.dview8.database.service.network.impl;

import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.network.SitePersistence;
import com.drarano.dview8.database.service.network.SiteDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * All database related operations for site
 *
 */

@Service
public class SiteDBServiceImpl implements SiteDBService {

    //region instance

    @Autowired
    private SitePersistence sitePersistence;

    //endregion

    //region site operation

    /**
     * query all sites
     * @return all sites
     */
    @Override
    public List<Site> queryAllSite() {
        return sitePersistence.selectAll();
    }

    /**
     * query all sites in one organization
     * @return all sites in the organization
     */
    @Override
    public List<Site> querySiteByOrgId(String orgId) {
        // A null org id gives null rather than an empty list.
        if (orgId != null) {
            return sitePersistence.selectSiteByOrgId(orgId);
        }
        return null;
    }

    /**
     * create new site
     * @param site new site to be created.
     */
    @Override
    public void createSite(Site site) {
        // There is no null check here: site is passed to the insert as given.
        sitePersistence.insert(site);
    }

    /**
     * remove site by id
     * @param id id of site to be removed
     */
    @Override
    public void removeSiteById(String id) {
        // The id is passed on without any check, unlike the select methods.
        sitePersistence.deleteById(id);
    }

    /**
     * get the site by name
     */
    @Override
    public Site querySiteByName(String siteName, String orgId) {
        // Both the name and the org id are required, because a site name is looked up within one
        // organization.
        if (siteName != null && orgId != null) {
            return this.sitePersistence.selectSiteByName(siteName, orgId);
        }
        return null;
    }

    /**
     * select site by id
     */
    @Override
    public Site selectSiteById(String siteId) {
        if(siteId != null) {
            return sitePersistence.selectById(siteId);
        }
        return null;
    }

    /**
     * query site id by site name
     */
    @Override
    public String querySiteIdByName(String name, String orgId) {
        // Unlike querySiteByName, null arguments are not caught here and go straight to the
        // persistence call.
        return this.sitePersistence.selectSiteIdByName(name, orgId);
    }

    /**
     * query the ids of sites under the org
     */
    @Override
    public List<String> querySiteIdByOrgIds(List<String> orgIds) {
        // A list rejected by Utils.isEmpty gives null.
        if(Utils.isEmpty(orgIds)) {
            return null;
        }
        return sitePersistence.selectSiteIdByOrgIds(orgIds);
    }

    @Override
    public void removeSiteByIds(List<String> ids) {
        // ids is passed on without an emptiness check.
        sitePersistence.deleteAll(ids);
    }

    @Override
    public void removeMigrationData() {
        sitePersistence.removeMigrationData();
    }

    @Override
    public void updateSite(Site site) {
        sitePersistence.updateSiteById(site);
    }

    /**
     * select sites by id
     */
    @Override
    public List<Site> selectSiteByIds(List<String> siteIds) {
        return sitePersistence.selectSiteByIds(siteIds);
    }

    @Override
    public List<Site> selectSiteNames(List<String> siteIds) {
        return sitePersistence.selectSiteNames(siteIds);
    }

    //endregion
}
