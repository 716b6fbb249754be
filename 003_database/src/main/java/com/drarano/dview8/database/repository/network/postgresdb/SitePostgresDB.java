/*
 * Reads and updates site records stored as JSON documents in the DView8_Site table, through the
 * generic PostgreSQL persistence base class. Filtered lookups collect field/operator conditions in
 * a map, render them with SqlConditionBuilder and run the SELECT with executeQuery.
 * selectSiteIdByName builds on selectSiteByName. Every condition here is added without checking
 * its input for null or emptiness, so each filter is always passed to the builder.
 */
package com.drarano.dview8.database.repository.network.postgresdb;

import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.network.SitePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SitePostgresDB extends DViewPersistencePostgresDB<Site, String> implements SitePersistence {

    @Override
    public List<Site> selectSiteByOrgId(String orgId) {
        Map<String[], Object> conditionMap = new HashMap<>();
        // Each call builds a fresh condition map, and orgId is always passed as an equality
        // filter.
        conditionMap.put(new String[]{"orgId", "equal"}, orgId);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_Site  " + whereClause;
        return executeQuery(new ArrayList<>(),sql, parameters);
    }

    @Override
    public Site selectSiteByName(String orgId, String name) {
        // Both orgId and name must match. The first matching site is returned, or null when none
        // does.
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"orgId", "equal"}, orgId);
        conditionMap.put(new String[]{"name", "equal"}, name);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_Site  " + whereClause;
        List<Site> siteList = executeQuery(new ArrayList<>(),sql, parameters);
        if (siteList.size() == 0){
            return null;
        }
        return siteList.get(0);
    }

    @Override
    public String selectSiteIdByName(String orgId, String name) {
        // This returns the id of the site found by selectSiteByName, or null when no site has that
        // name in the organisation.
        Site site = selectSiteByName(orgId, name);
        if (site != null) {
            return site.getId();
        }
        return null;
    }

    @Override
    public List<String> selectSiteIdByOrgIds(List<String> orgIds) {
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"orgId", "in"}, orgIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // This selects the ID column itself rather than the document, returned as strings through
        // the one-column executeQuery overload.
        String sql = " SELECT ID FROM DView8_Site " + whereClause;
        return executeQuery(sql, parameters);
    }

    @Override
    public void removeMigrationData() {
        // This uses the same id pattern as the network cleanup, here tested on the document's id
        // field. Each match is deleted separately.
        String sql = " SELECT document FROM DView8_Site  WHERE document ->> 'id' ~* '^000000-.*?-000000$'";
        List<Site> queryList = executeQuery(new ArrayList<>(), sql);
        for (Site site:queryList) {
            super.deleteById(site.getId());
        }
    }

    @Override
    public void updateSiteById(Site site) {
        // The whole bean is mapped to fields and written under site.getId(), so the bean must
        // carry its id.
        Map<String, Object> conditionMap = super.bean2Map(site);
        super.updateById(site.getId(), conditionMap);
    }

    @Override
    public List<Site> selectSiteByIds(List<String> siteIdList) {
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"id", "in"}, siteIdList);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        // Results are sorted by createTime, newest first, compared as text.
        String sql = " SELECT document FROM DView8_Site " + whereClause + "ORDER BY document ->> 'createTime' DESC";
        return executeQuery(new ArrayList<>(),sql, parameters);
    }

    @Override
    public List<Site> selectSiteNames(List<String> names) {
        Map<String[], Object> conditionMap = new HashMap<>();
        // This matches on the name field and returns full site documents, newest first.
        conditionMap.put(new String[]{"name", "in"}, names);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_Site " + whereClause + "ORDER BY document ->> 'createTime' DESC";
        return executeQuery(new ArrayList<>(),sql, parameters);
    }
}
