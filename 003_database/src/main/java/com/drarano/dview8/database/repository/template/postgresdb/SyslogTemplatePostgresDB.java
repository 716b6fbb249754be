/*
 * Reads and writes syslog templates stored as JSON documents in the DView8_SyslogTemplate table,
 * on top of the generic PostgreSQL persistence base class. Id lookups and batch insert, update and
 * delete go straight to base-class helpers. Filtered listing and counting turn a filter map into
 * keyed conditions for SqlConditionBuilder, then append its where clause to hand-written SQL and
 * bind its parameters. The name and detail lookups instead query the document's JSON fields
 * directly with a fixed WHERE.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.SyslogTemplate;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.SyslogTemplatePersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * As a Spring component it is created by the container and can be injected wherever
 * SyslogTemplatePersistence is required.
 */
@Component
public class SyslogTemplatePostgresDB extends DViewPersistencePostgresDB<SyslogTemplate, String>
		implements SyslogTemplatePersistence {

	public SyslogTemplatePostgresDB() {
		super();
	}

	@Override
	public SyslogTemplate querySyslogTemplateById(String syslogTemplateId) {
		return super.selectById(syslogTemplateId);
	}

	@Override
	public List<SyslogTemplate> queryAllBySyslogTemplateName(SyslogTemplate syslogTemplate) {
		List<SyslogTemplate> syslogTemplateList;
		String dSql = " SELECT document FROM DView8_SyslogTemplate ";

		if (syslogTemplate != null && syslogTemplate.getSyslogTemplateName() != null) {
			// The PostgreSQL JDBC driver sends ?? as the jsonb ? operator and keeps the single ?
			// as the bound name. On a JSON string value, ? is true only when the string equals the
			// name, so "kernel" matches {"syslogTemplateName":"kernel"} but not "kernel2".
			dSql += " WHERE document -> 'syslogTemplateName' ?? ?";
			syslogTemplateList = executeQuery(new ArrayList<>(), dSql, syslogTemplate.getSyslogTemplateName());
		} else {
			// Without a template or a name the bare SELECT runs with no WHERE, so every syslog
			// template row is returned.
			syslogTemplateList = executeQuery(new ArrayList<>(), dSql);
		}
		return syslogTemplateList;
	}

	@Override
	public List<SyslogTemplate> queryAll() {
		return super.selectAll();
	}

	@Override
	public void createSyslogTemplates(List<SyslogTemplate> syslogTemplates) {
		super.batchInsert(syslogTemplates);
	}

	@Override
	public void updateSyslogTemplates(List<SyslogTemplate> syslogTemplates) {
		super.batchUpdateById(syslogTemplates);
	}

	@Override
	public void deleteSyslogTemplates(List<String> ids) {
		super.deleteAll(ids);
	}

	@Override
	public List<SyslogTemplate> querySyslogTemplates(Map<String, Object> filters, Integer skip, Integer pageSize,
			Map<String, String> sort) {
		// Each key is a two-element array holding the JSON field and the match kind, "regex" or
		// "equal". Only non-null filter values become conditions, so a null filters map or unknown
		// keys leave the map empty.
		Map<String[], Object> queries = new HashMap<>();

		if (filters != null) {
			if (filters.get("syslogTemplateName") != null) {
				queries.put(new String[] { "syslogTemplateName", "regex" }, filters.get("syslogTemplateName"));
			}

			if (filters.get("description") != null) {
				queries.put(new String[] { "description", "regex" }, filters.get("description"));
			}

			if (filters.get("isBuiltIn") != null) {
				queries.put(new String[] { "isBuiltIn", "equal" }, filters.get("isBuiltIn"));
			}
		}

		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(queries);

		String customWhereClause = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		// sqlSortString takes pageSize before skip, the reverse of this method's own parameter
		// order.
		String sortString = sqlSortString(sort, pageSize, skip);

		String dSql = " SELECT document FROM DView8_SyslogTemplate " + customWhereClause + sortString;
		// The where clause and the parameters come from the same builder, so the placeholders and
		// bound values stay in step.
		List<SyslogTemplate> syslogTemplates = executeQuery(new ArrayList<>(), dSql, parameters);

		return syslogTemplates;
	}

	@Override
	public Long queryCount(Map<String, Object> filters) {
		// Builds the same three conditions as querySyslogTemplates, so the count matches the rows
		// that listing pages through.
		Map<String[], Object> queries = new HashMap<>();

		if (filters != null) {
			if (filters.get("syslogTemplateName") != null) {
				queries.put(new String[] { "syslogTemplateName", "regex" }, filters.get("syslogTemplateName"));
			}

			if (filters.get("description") != null) {
				queries.put(new String[] { "description", "regex" }, filters.get("description"));
			}

			if (filters.get("isBuiltIn") != null) {
				queries.put(new String[] { "isBuiltIn", "equal" }, filters.get("isBuiltIn"));
			}
		}

		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(queries);

		String customWhereClause = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();

		// No sort or paging string is appended, so the count covers every matching row, not one
		// page.
		String dSql = " SELECT count(*) FROM DView8_SyslogTemplate " + customWhereClause;
		return count(dSql, parameters);
	}

	@Override
	public List<SyslogTemplate> selectAllById(List<String> ids) {
		return super.selectAllByIds(ids);
	}

	@Override
	public SyslogTemplate selectDetailById(String id) {
		String dSql = " SELECT document FROM DView8_SyslogTemplate "
				+ " WHERE document -> 'syslogTemplateId' ?? ?";

		// Matches syslogTemplateId exactly with the same ?? escape as the name lookup. It passes a
		// list of three field names where the listing queries pass an empty list.
		List<SyslogTemplate> syslogTemplates = executeQuery(Arrays.asList("syslogTemplateName", "description", "eventType"), dSql, id);

		// If several documents share the id, only the first row returned is used; no match gives
		// null.
		if (syslogTemplates.size() == 0)
			return null;
		else
			return syslogTemplates.get(0);
	}
}
