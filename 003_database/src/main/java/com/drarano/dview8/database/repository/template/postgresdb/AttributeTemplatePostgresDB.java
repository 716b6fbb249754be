/*
 * Queries and updates attribute templates kept as JSON documents in DView8_AttributeTemplate.
 * Every filtered query follows one pattern: optional arguments go into a map keyed by {field,
 * operator}, and SqlConditionBuilder turns that map into a WHERE clause and a parameter array. The
 * SQL is then run through the base executeQuery, which maps each document column back to an
 * AttributeTemplate. Lookups by a list of ids and updates are passed straight to the base class;
 * the single-result lookups take the first returned row.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.AttributeTemplatePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class AttributeTemplatePostgresDB extends DViewPersistencePostgresDB<AttributeTemplate, String>
        implements AttributeTemplatePersistence {

    /**
     * Returns one page of templates. Category and vendor ids must match exactly, name and
     * description are matched by regex, and isBuiltIn by equality. An argument that is empty or
     * null is left out, so passing all nulls pages through the whole table.
     */
    @Override
    public List<AttributeTemplate> queryByCategoryIdAndVendorIdAndName(String categoryId, String vendorId, String name, Boolean isBuiltIn, String description,Integer start, Integer limit, Map<String, String> sortMap) {
        Map<Object, Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(categoryId)) {
            conditionsMap.put(new String[] {"attributeCategoryId", "equal"}, categoryId);
        }

        if (!Utils.isEmpty(vendorId)) {
            conditionsMap.put(new String[] {"vendorTemId", "equal"}, vendorId);
        }

        if (!Utils.isEmpty(name)) {
            conditionsMap.put(new String[] {"name", "regex"}, name);
        }

        if (isBuiltIn != null){
            conditionsMap.put(new String[] {"isBuiltIn", "equal"}, isBuiltIn);
        }

        if (!Utils.isEmpty(description)) {
            conditionsMap.put(new String[] {"description", "regex"}, description);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        // With an empty sort map, updateTime DESC is put into the caller's own map and stays there
        // after the call. The map must not be null.
        if (sortMap.size() == 0) {
            sortMap.put("updateTime", "DESC");
        }
        // The base class builds the ORDER BY and start/limit paging text, which is appended after
        // the WHERE clause.
        String sortString = super.sqlSortString(sortMap, start, limit);

        String sql = " SELECT document FROM DView8_AttributeTemplate " + whereClause +sortString ;

        return  executeQuery(new ArrayList(), sql, params);
    }

    /**
     * Counts by loading every matching document and returning the list size, so the cost grows
     * with the number of matches. Its filters differ from the list query in two ways: an "exists"
     * condition on id is always added, and vendorTemId is matched with the regex operator instead
     * of equal.
     */
    @Override
    public long countByNameAndDesc(String categoryId, String name, String vendorId, Boolean isBuiltIn, String description){
        Map<Object, Object> conditionsMap = new HashMap<>();
        // This is the one condition added unconditionally, so the condition map is never empty
        // here.
        conditionsMap.put(new String[] {"id", "exists"}, true);

        if (!Utils.isEmpty(categoryId)) {
            conditionsMap.put(new String[] {"attributeCategoryId", "equal"}, categoryId);
        }

        if (!Utils.isEmpty(vendorId)) {
            conditionsMap.put(new String[] {"vendorTemId", "regex"}, vendorId);
        }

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

        String sql = " SELECT document FROM DView8_AttributeTemplate " + whereClause ;
        return  executeQuery(new ArrayList(), sql, params).size();
    }

    /**
     * Returns the first template found for the category, or null. The SQL has no ORDER BY, so when
     * a category has several templates, which one comes first is not fixed.
     */
    @Override
    public AttributeTemplate queryByCategoryId(String categoryId) {
        Map<Object, Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(categoryId)) {
            conditionsMap.put(new String[] {"attributeCategoryId", "equal"}, categoryId);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT document FROM DView8_AttributeTemplate " + whereClause ;
        List<AttributeTemplate> attributeTemplate = executeQuery(new ArrayList(), sql, params);
        if (attributeTemplate.size() == 0) {
            return null;
        } else {
            return attributeTemplate.get(0);
        }
    }

    /**
     * Matches the name exactly and returns the first row, or null when none match. An empty name
     * adds no filter.
     */
    @Override
    public AttributeTemplate selectByName(String name) {
        Map<Object, Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(name)) {
            conditionsMap.put(new String[] {"name", "equal"}, name);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT document FROM DView8_AttributeTemplate " + whereClause ;
        List<AttributeTemplate> attributeTemplates = executeQuery(new ArrayList(), sql, params);
        if (attributeTemplates.size() == 0) {
            return null;
        } else {
            return attributeTemplates.get(0);
        }
    }

    /**
     * Lookup by a list of ids is passed straight to the base class.
     */
    @Override
    public List<AttributeTemplate> queryAttributeTemplateIn(List<String> ids) {
        return  super.selectAllByIds(ids);
    }

    /**
     * The bean is converted to a map by the base class before the update by id.
     */
    @Override
    public AttributeTemplate updateById(String id, AttributeTemplate attrTemBean) {
        return super.updateById(id, super.bean2Map(attrTemBean));
    }

    /**
     * Returns every template of the category. An empty id adds no condition.
     */
    @Override
    public List<AttributeTemplate> selectTemplatesByCategoryId(String attrCategoryId) {
        Map<Object, Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(attrCategoryId)) {
            conditionsMap.put(new String[] {"attributeCategoryId", "equal"}, attrCategoryId);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT document FROM DView8_AttributeTemplate " + whereClause ;
        return executeQuery(new ArrayList(), sql, params);
    }


    /**
     * Same as selectTemplatesByCategoryId but filters on vendorTemId.
     */
    @Override
    public List<AttributeTemplate> selectTemplatesByVendorId(String vendorId) {
        Map<Object, Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(vendorId)) {
            conditionsMap.put(new String[] {"vendorTemId", "equal"}, vendorId);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT document FROM DView8_AttributeTemplate " + whereClause ;
        return executeQuery(new ArrayList(), sql, params);
    }

}
