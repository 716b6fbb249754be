/*
 * Persists organisation records in the DView8_Organization table. Inserts, single and batch
 * deletes, updates and full listings go through the inherited DViewPersistencePostgresDB helpers.
 * The lookups by name, by a list of orgIds and by one orgId build their own SELECT. Several of
 * them take extra strings that are passed to executeQuery as its path list.
 */
package com.drarano.dview8.database.repository.settings.postgresdb;

import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.settings.OrganizationPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 组织机构
 */
@Service
public class OrganizationPostgresDB extends DViewPersistencePostgresDB<Organization, String> implements OrganizationPersistence {

    @Override
    public void insertOrganization(Organization organization) {
        super.insert(organization);
    }

    @Override
    public Organization selectOrganizationById(String id) {
        return super.selectById(id);
    }
    @Override
    public void updateOrganizations(Organization organization) {
        // The whole bean is written as a field map onto the row keyed by getOrgId.
        Map<String, Object> map = super.bean2Map(organization);
        super.updateById(organization.getOrgId(), map);
    }
    @Override
    public void deleteOrganizationsById(String organizations) {

        super.deleteById(organizations);
    }

    @Override
    public List<Organization> queryAll() {
        return super.selectAll();
    }

    @Override
    public List<Organization> queryAllByName(Organization organization) {
        Map<String[],Object> conditions = new HashMap<>();
        // A null organisation or null name adds no condition, so the query then carries no name
        // filter.
        if (organization != null) {
            if (organization.getName() != null) {
                conditions.put(new String[]{"name", "equal"}, organization.getName());
            }

        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] parameter = builder.getParameters();
        String select = " SELECT document FROM DView8_Organization ";
        select += where;
        return executeQuery(new ArrayList<>(), select, parameter);
    }

    @Override
    public void deleteOrganizations(List<String> organizations) {
        super.deleteAll(organizations);
    }

    @Override
    public List<Organization> queryByIds(List<String> ids, String... other) {
        Map<String[],Object> conditions = new HashMap<>();
        // Unlike the other filters in these classes, ids is added without an emptiness check, so a
        // null or empty list still reaches the builder as an "in" condition.
        conditions.put(new String[]{"orgId", "in"}, ids);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String where = builder.getWhereClause();
        Object[] parameter = builder.getParameters();
        String select = " SELECT document FROM DView8_Organization ";
        select += where;
        // The varargs are copied into the path list given to executeQuery. With none given, this
        // is an empty list, as the plain queries pass.
        List<String> jsonPath = new ArrayList<>();
        for (String item: other) {
            jsonPath.add(item);
        }
        return executeQuery(jsonPath, select, parameter);
    }

    @Override
    public Organization showOrganizationTimeZone(String... jsonPath) {
        // There is no WHERE clause: every organisation row is read and the first one returned is
        // used, or null for an empty table. Which row comes first is left to the database.
        String select = " SELECT document FROM DView8_Organization ";
        List<String> list = new ArrayList<>();
        for (String item: jsonPath) {
            list.add(item);
        }
        List<Organization> organizations = executeQuery(list, select);
        if (organizations.size()==0){
            return null;
        }
        return organizations.get(0);
    }

    @Override
    public Organization queryOrganizationParamById(String id, String... other) {
        String select = " SELECT document FROM DView8_Organization ";
        // ?? is the PostgreSQL JDBC escape for the jsonb ? operator, so a row matches when its
        // orgId is the bound id.
        select += " WHERE document -> 'orgId' ?? ? ";
        List<String> list = new ArrayList<>();
        for (String item: other) {
            list.add(item);
        }
        List<Organization> organizations = executeQuery(list, select, id);
        // Null when no organisation has that id.
        if (organizations.size()==0){
            return null;
        }
        return organizations.get(0);
    }
}
