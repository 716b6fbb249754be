/*
 * Reads and updates attribute categories stored as JSON documents in DView8_AttributeCategory, on
 * top of the shared PostgreSQL base class. Each query method puts its optional filters into a map
 * keyed by {field, operator} pairs. SqlConditionBuilder turns that map into a WHERE clause with
 * matching parameters, and the base class runs the SQL. The list and count methods apply the same
 * filters, so a page and its total cover the same rows.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.AttributeCategoryPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class AttributeCategoryPostgresDB
        extends DViewPersistencePostgresDB<AttributeCategory, String>
        implements AttributeCategoryPersistence {

    /**
     * Returns one page of categories. Name and description are matched with the regex operator and
     * isBuiltIn with equal, and only non-empty or non-null arguments become filters.
     */
    public List<AttributeCategory> selectByNameAndDesc(String name, String description, Boolean isBuiltIn, Integer start, Integer limit, Map<String, String> sortMap) {

        // Each key is a new String[]. Arrays hash by identity, so no put here replaces another.
        Map<Object, Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(name)) {
            conditionsMap.put(new String[] {"name", "regex"}, name);
        }
        if (!Utils.isEmpty(description)) {
            conditionsMap.put(new String[] {"description", "regex"}, description);
        }
        if (isBuiltIn != null) {
            conditionsMap.put(new String[] {"isBuiltIn", "equal"}, isBuiltIn);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        // With no sort given, updateTime DESC is written into the caller's own map. A null sortMap
        // throws a NullPointerException here.
        if (sortMap.size() == 0) {
            sortMap.put("updateTime", "DESC");
        }
        String sortString = super.sqlSortString(sortMap, start, limit);

        String sql = " SELECT document FROM DView8_AttributeCategory " + whereClause + sortString ;
        return executeQuery(new ArrayList(), sql, params);
    }

    /**
     * Counts with the same three filters as selectByNameAndDesc, without sort or paging.
     */
    public long countByNameAndDesc(String name, String description, Boolean isBuiltIn){

        Map<Object, Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(name)) {
            conditionsMap.put(new String[] {"name", "regex"}, name);
        }
        if (!Utils.isEmpty(description)) {
            conditionsMap.put(new String[] {"description", "regex"}, description);
        }
        if (isBuiltIn != null) {
            conditionsMap.put(new String[] {"isBuiltIn", "equal"}, isBuiltIn);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT count(*) FROM DView8_AttributeCategory " + whereClause  ;
        return super.count(sql, params);
    }

    /**
     * Matches the name exactly rather than by regex and returns the first row, or null when none
     * match. An empty name adds no filter.
     */
    public AttributeCategory selectByName(String name) {
        Map<Object, Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(name)) {
            conditionsMap.put(new String[] {"name", "equal"}, name);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT document FROM DView8_AttributeCategory " + whereClause ;
        List<AttributeCategory> attributeCategories = executeQuery(new ArrayList(), sql, params);
        if (attributeCategories.size() == 0) {
            return null;
        } else {
            return attributeCategories.get(0);
        }
    }

    /**
     * The base class turns the bean into a map before applying it to the row with this id.
     */
    public AttributeCategory updateById(String id, AttributeCategory attrTemBean) {
        return super.updateById(id, super.bean2Map(attrTemBean));
    }

    public List<AttributeCategory> selectByIds(List<String> ids) {
        return super.selectAllByIds(ids);
    }

}
