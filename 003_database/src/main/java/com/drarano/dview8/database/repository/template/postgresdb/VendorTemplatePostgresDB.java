/*
 * Persists vendor templates as JSON documents in DView8_VendorTemplate, on top of the generic
 * PostgreSQL persistence base. Id lookups, batch writes and deletes go to base-class helpers.
 * Name, OID, id-list and filtered queries build keyed conditions for SqlConditionBuilder and
 * append its where clause and bound parameters to a fixed SELECT. Single-result lookups return the
 * first row or null. removeMigrationData finds documents by an id pattern in raw SQL and deletes
 * them one at a time.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.VendorTemplatePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class VendorTemplatePostgresDB extends DViewPersistencePostgresDB<VendorTemplate, String>
		implements VendorTemplatePersistence {

	public VendorTemplatePostgresDB() {
		super();
	}

	@Override
	public VendorTemplate queryVendorTemplateById(String id) {
		return super.selectById(id);
	}

	@Override
	public List<VendorTemplate> queryAllByVendorName(VendorTemplate vendorTemplate) {
		Map<String[], Object> queries = new HashMap<>();

		String dSql = " SELECT document FROM DView8_VendorTemplate ";
		// A null template or a null vendorName adds no condition, leaving the builder an empty
		// map.
		if (vendorTemplate != null && vendorTemplate.getVendorName() != null) {
			queries.put(new String[] { "vendorName", "equal" }, vendorTemplate.getVendorName());
		}

		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(queries);

		String customWhereClause = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		dSql += customWhereClause;

		List<VendorTemplate> vendorTemplateList = executeQuery(new ArrayList<>(), dSql, parameters);

		return vendorTemplateList;
	}

	@Override
	public VendorTemplate queryByOid(String oid) {
		Map<String[], Object> queries = new HashMap<>();

		String dSql = " SELECT document FROM DView8_VendorTemplate ";
		// A null oid adds no condition, so the builder gets an empty map and the first row of that
		// query is returned rather than null.
		if (oid != null) {
			queries.put(new String[] { "oid", "equal" }, oid);
		}

		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(queries);

		String customWhereClause = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		dSql += customWhereClause;

		List<VendorTemplate> vendorTemplateList = executeQuery(new ArrayList<>(), dSql, parameters);
		// Only the first matching row is returned; no match gives null.
		if (vendorTemplateList.size() == 0)
			return null;
		else
			return vendorTemplateList.get(0);
	}

	@Override
	public List<VendorTemplate> queryAll() {
		return super.selectAll();
	}

	@Override
	public void createVendorTemplates(List<VendorTemplate> vendorTemplates) {
		super.batchInsert(vendorTemplates);
	}

	@Override
	public void updateVendorTemplates(List<VendorTemplate> vendorTemplates) {
		super.batchUpdateById(vendorTemplates);
	}

	@Override
	public void deleteVendorTemplates(List<String> ids) {
		super.deleteAll(ids);
	}

	@Override
	public List<VendorTemplate> queryVendorTemplates(Map<String, Object> filters, Integer skip, Integer pageSize,
			Map<String, String> sort) {
		// Vendor name and oid are passed with "regex" and isBuiltIn with "equal". Any non-null
		// value is passed on as is, with no empty-string or type check.
		Map<String[], Object> queries = new HashMap<>();

		if (filters != null) {
			if (filters.get("vendorName") != null) {
				queries.put(new String[] { "vendorName", "regex" }, filters.get("vendorName"));
			}

			if (filters.get("oid") != null) {
				queries.put(new String[] { "oid", "regex" }, filters.get("oid"));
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

		String dSql = " SELECT document FROM DView8_VendorTemplate " + customWhereClause + sortString;
		List<VendorTemplate> vendorTemplates = executeQuery(new ArrayList<>(), dSql, parameters);

		return vendorTemplates;
	}

	@Override
	public Long queryCount(Map<String, Object> filters) {

		// Uses the same conditions as queryVendorTemplates, so the count agrees with the rows that
		// listing pages through.
		Map<String[], Object> queries = new HashMap<>();

		if (filters != null) {
			if (filters.get("vendorName") != null) {
				queries.put(new String[] { "vendorName", "regex" }, filters.get("vendorName"));
			}

			if (filters.get("oid") != null) {
				queries.put(new String[] { "oid", "regex" }, filters.get("oid"));
			}

			if (filters.get("isBuiltIn") != null) {
				queries.put(new String[] { "isBuiltIn", "equal" }, filters.get("isBuiltIn"));
			}
		}

		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(queries);

		String customWhereClause = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		// No sort or paging string is appended, so the count covers every matching row.
		String dSql = " SELECT count(*) FROM DView8_VendorTemplate " + customWhereClause;

		return count(dSql, parameters);
	}

	@Override
	public List<VendorTemplate> selectVendorTemplateByIds(List<String> vendorTemIds) {

		Map<String[], Object> queries = new HashMap<>();
		// A null id list adds no "in" condition at all. An empty id list matches nothing.
		if (vendorTemIds != null && vendorTemIds.isEmpty()) {
			return new ArrayList<>();
		}
		if (!Utils.isEmpty(vendorTemIds)) {
			// The whole list is one value under a single "in" key on vendorTemId, so for ["a","b"]
			// the builder gets one condition and produces its parameters.
			queries.put(new String[] { "vendorTemId", "in" }, vendorTemIds);
		}

		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(queries);

		String customWhereClause = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		String dSql = " SELECT document FROM DView8_VendorTemplate " + customWhereClause;
		List<VendorTemplate> vendorTemplates = executeQuery(new ArrayList<String>(), dSql, parameters);

		return vendorTemplates;
	}

	@Override
	public VendorTemplate selectVendorTemplateByName(String vendorName) {
		Map<String[], Object> queries = new HashMap<>();
		// A null or empty name matches no template.
		if (Utils.isEmpty(vendorName)) {
			return null;
		}
		// vendorName is matched with "equal", not the "regex" used in queryVendorTemplates, so
		// "ab" does not find a vendor named "abc".
		queries.put(new String[] { "vendorName", "equal" }, vendorName);

		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(queries);

		String customWhereClause = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		String dSql = " SELECT document FROM DView8_VendorTemplate " + customWhereClause;
		List<VendorTemplate> vendorTemplates = executeQuery(new ArrayList<String>(), dSql, parameters);

		// If several templates share the name, only the first row returned is used; no match gives
		// null.
		if (vendorTemplates.size() == 0)
			return null;
		else
			return vendorTemplates.get(0);
	}

	@Override
	public void removeMigrationData() {
		// ->> reads vendorTemId as text and ~* is PostgreSQL's case-insensitive regex match. The
		// pattern selects ids that begin with 000000- and end with -000000, such as
		// 000000-x-000000.
		String dSql = " SELECT document FROM DView8_VendorTemplate "
				+ " WHERE document ->> 'vendorTemId' ~* '^000000-.*?-000000$'";
		// Nothing is bound here because the pattern is written into the SQL itself.
		List<VendorTemplate> vendorTemplates = executeQuery(new ArrayList<String>(), dSql);

		// Rows are deleted one at a time through deleteById, using the id read back from each
		// matched document.
		for (VendorTemplate vendorTemplate : vendorTemplates) {
			super.deleteById(vendorTemplate.getVendorTemId());
		}
	}
}
