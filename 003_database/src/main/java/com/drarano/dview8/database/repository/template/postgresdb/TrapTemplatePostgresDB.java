/*
 * Stores and queries trap templates kept as JSON documents in DView8_TrapTemplate, extending the
 * generic PostgreSQL persistence base. Plain id lookups and batch insert, update and delete are
 * forwarded to base-class helpers. Every other query builds a map from field-and-kind keys to
 * values, hands it to SqlConditionBuilder, and appends the resulting where clause and parameters
 * to a fixed SELECT before calling executeQuery or count. Lookups that expect one template return
 * the first row or null.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.TrapTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.TrapTemplatePersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class TrapTemplatePostgresDB extends DViewPersistencePostgresDB<TrapTemplate, String>
		implements TrapTemplatePersistence {

	public TrapTemplatePostgresDB() {
		super();
	}

	@Override
	public TrapTemplate queryTrapTemplateById(String id) {
		return super.selectById(id);
	}

	@Override
	public List<TrapTemplate> queryAllByTrapTemplateName(TrapTemplate trapTemplate) {
		// Only a non-null name adds an "equal" condition. Otherwise the builder receives an empty
		// map, and the query runs with whatever clause it makes for no conditions.
		Map<String[], Object> queries = new HashMap<String[], Object>();
		String dSql = " SELECT document FROM DView8_TrapTemplate ";

		if (trapTemplate != null && trapTemplate.getName() != null) {
			queries.put(new String[] { "name", "equal" }, trapTemplate.getName());
		}

		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(queries);

		String customWhereClause = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		dSql += customWhereClause;
		List<TrapTemplate> TrapTemplateList = executeQuery(new ArrayList<>(), dSql, parameters);

		return TrapTemplateList;
	}

	@Override
	public List<TrapTemplate> queryAll() {
		return super.selectAll();
	}

	@Override
	public void createTrapTemplates(List<TrapTemplate> trapTemplates) {
		super.batchInsert(trapTemplates);
	}

	@Override
	public void updateTrapTemplates(List<TrapTemplate> trapTemplates) {
		super.batchUpdateById(trapTemplates);
	}

	@Override
	public void deleteTrapTemplates(List<String> ids) {
		super.deleteAll(ids);
	}

	@Override
	public List<TrapTemplate> queryTrapTemplates(Map<String, Object> filters, Integer skip, Integer pageSize,
			Map<String, String> sort) {

		// Name and description count only when their string form is non-empty, and isBuiltIn only
		// when it is a Boolean, so a String "true" or an empty name adds no condition.
		Map<String[], Object> queries = new HashMap<>();

		if (filters != null) {
			Object name = filters.get("name");
			Object description = filters.get("description");
			Object isBuiltIn = filters.get("isBuiltIn");

			if (name != null && !Utils.isEmpty(name.toString())) {
				queries.put(new String[] { "name", "regex" }, name);
			}

			if (description != null && !Utils.isEmpty(description.toString())) {
				queries.put(new String[] { "description", "regex" }, description);
			}

			if (isBuiltIn != null && isBuiltIn instanceof Boolean) {
				queries.put(new String[] { "isBuiltIn", "equal" }, isBuiltIn);
			}
		}

		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(queries);

		String customWhereClause = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		// sqlSortString takes pageSize before skip, the reverse of this method's own parameter
		// order.
		String sortString = sqlSortString(sort, pageSize, skip);

		String dSql = " SELECT document FROM DView8_TrapTemplate " + customWhereClause + sortString;
		List<TrapTemplate> TrapTemplates = executeQuery(new ArrayList<>(), dSql, parameters);

		return TrapTemplates;
	}

	@Override
	public Long queryCount(Map<String, Object> filters) {
		// Applies the same filter rules as queryTrapTemplates, so the total agrees with the rows
		// that listing pages through.
		Map<String[], Object> queries = new HashMap<>();

		if (filters != null) {
			Object name = filters.get("name");
			Object description = filters.get("description");
			Object isBuiltIn = filters.get("isBuiltIn");

			if (name != null && !Utils.isEmpty(name.toString())) {
				queries.put(new String[] { "name", "regex" }, name);
			}

			if (description != null && !Utils.isEmpty(description.toString())) {
				queries.put(new String[] { "description", "regex" }, description);
			}

			if (isBuiltIn != null && isBuiltIn instanceof Boolean) {
				queries.put(new String[] { "isBuiltIn", "equal" }, isBuiltIn);
			}
		}

		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(queries);

		String customWhereClause = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();

		// No sort or paging string is appended, so the count covers every matching row.
		String dSql = " SELECT count(*) FROM DView8_TrapTemplate " + customWhereClause;
		return count(dSql, parameters);
	}

	@Override
	public List<TrapTemplate> selectAllById(List<String> ids) {
		return super.selectAllByIds(ids);
	}

	@Override
	public TrapTemplate selectDetailById(String id) {
		// The id condition is added even when id is null; how a null value is matched is left to
		// SqlConditionBuilder.
		Map<String[], Object> queries = new HashMap<>();
		queries.put(new String[] { "id", "equal" }, id);

		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(queries);

		String customWhereClause = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();

		String dSql = " SELECT document FROM DView8_TrapTemplate " + customWhereClause;

		// A list of field names is passed here where the listing queries pass an empty list.
		List<TrapTemplate> trapTemplates = executeQuery(
				Arrays.asList("name", "description", "genericType", "eventType", "snmpTrapVersion", "genericType",
						"trapOid"),
				dSql, parameters);

		// If several documents match, only the first row returned is used; no match gives null.
		if (trapTemplates.size() == 0)
			return null;
		else
			return trapTemplates.get(0);
	}

	@Override
	public TrapTemplate queryAllByTrapOidAndVersion(TrapTemplate trapTemplate) {
		Map<String[], Object> queries = new HashMap<String[], Object>();
		String dSql = " SELECT document FROM DView8_TrapTemplate ";

		// Conditions are added only when both trapOid and snmpTrapVersion are non-empty. If either
		// is missing the builder gets an empty map, and the first row of that query is still
		// returned.
		if (trapTemplate != null && !Utils.isEmpty(trapTemplate.getTrapOid())
				&& !Utils.isEmpty(trapTemplate.getSnmpTrapVersion())) {
			queries.put(new String[] { "trapOid", "equal" }, trapTemplate.getTrapOid());
			queries.put(new String[] { "snmpTrapVersion", "equal" }, trapTemplate.getSnmpTrapVersion());
		}

		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(queries);

		String customWhereClause = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		dSql += customWhereClause;
		List<TrapTemplate> trapTemplateList = executeQuery(new ArrayList<>(), dSql, parameters);

		// Only the first match is returned, so if two templates share an OID and version, the
		// second is never returned here.
		if (trapTemplateList.size() == 0)
			return null;
		else
			return trapTemplateList.get(0);
	}

}
