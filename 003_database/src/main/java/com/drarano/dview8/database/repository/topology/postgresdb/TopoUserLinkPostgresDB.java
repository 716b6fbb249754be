/*
 * Persists user-defined topology links as JSON documents in DView8_TopoUserLink through the
 * inherited insert, update, delete, select-by-id and select-all calls. It adds a network query and
 * a paged listing. selectPageLinks and selectPageCount share one filter: an "in" match of the
 * params entry network against networkId. Because of that, the count covers exactly the rows being
 * paged.
 */
package com.drarano.dview8.database.repository.topology.postgresdb;

import com.drarano.dview8.common.model.topology.TopoUserLinkElement;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.topology.TopoUserLinkPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class TopoUserLinkPostgresDB extends DViewPersistencePostgresDB<TopoUserLinkElement, String>
		implements TopoUserLinkPersistence {
	@Override
	public void addTopoLinkElements(List<TopoUserLinkElement> topoLinkElements) {
		super.batchInsert(topoLinkElements);
	}

	@Override
	public void modifyTopoLinkElements(List<TopoUserLinkElement> topoLinkElement) {
		super.batchUpdateById(topoLinkElement);
	}

	@Override
	public void removeTopoLinkElements(List<String> linkIds) {
		super.deleteAll(linkIds);
	}

	@Override
	public TopoUserLinkElement queryTopoLinkElementByLinkId(String linkId) {
		return super.selectById(linkId);
	}

	@Override
	public List<TopoUserLinkElement> queryTopoLinkElementByNetworkId(String networkId) {
		String sql = "SELECT document FROM DView8_TopoUserLink ";
		// An empty argument array is passed when no networkId is given, so one executeQuery call
		// serves both the filtered and the unfiltered SQL.
		Object[] values = new Object[0];
		if (!Utils.isEmpty(networkId)) {
			// The doubled ?? is the jsonb ? operator, so the id matches either a networkId string
			// or an array containing it.
			sql += " WHERE document -> 'networkId' ?? ? ";
			values = new Object[] { networkId };
		}
		return executeQuery(new ArrayList<>(), sql, values);
	}

	@Override
	public List<TopoUserLinkElement> selectAll() {
		return super.selectAll();
	}

	@Override
	public List<TopoUserLinkElement> selectPageLinks(Map<String, Object> params) {
		Map<String[], Object> conditions = new HashMap<>();
		if (params != null) {
			if (params.get("network") != null) {
				conditions.put(new String[] { "networkId", "in" }, params.get("network"));
			}
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String where = builder.getWhereClause();
		Object[] prepareValues = builder.getParameters();

		String orderBy = "";
		// With no sorts entry, pages are ordered by lastUpdateTime ascending. pageNo and pageSize
		// must be present as Integer values for the unboxing casts.
		Map<String, String> sorts = (Map) params.get("sorts");
		if (Utils.isEmpty(sorts)) {
			sorts = new HashMap<>();
			sorts.put("lastUpdateTime", "ASC");
		}

		orderBy = sqlSortString(sorts, (int) params.get("pageNo"), (int) params.get("pageSize"));
		String sql = "SELECT document FROM DView8_TopoUserLink ";
		sql += where;
		sql += orderBy;
		return executeQuery(new ArrayList<>(), sql, prepareValues);
	}

	@Override
	public Long selectPageCount(Map<String, Object> params) {
		Map<String[], Object> conditions = new HashMap<>();
		if (params != null) {
			if (params.get("network") != null) {
				conditions.put(new String[] { "networkId", "in" }, params.get("network"));
			}
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String where = builder.getWhereClause();
		Object[] prepareValues = builder.getParameters();

		String sql = "SELECT count(*) FROM DView8_TopoUserLink ";
		sql += where;
		return count(sql, prepareValues);
	}
}
