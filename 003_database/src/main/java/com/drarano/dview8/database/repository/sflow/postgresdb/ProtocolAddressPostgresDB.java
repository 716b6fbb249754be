/*
 * Stores and looks up ProtocolAddress records in the sFlow_mapping_application table through the
 * inherited PostgreSQL persistence base. Each query puts its filters in a map whose key is a
 * {field, operator} pair and whose value is the operand. It hands that map to a fresh
 * SqlConditionBuilder and appends the resulting WHERE clause to a SELECT on the document column,
 * with the builder's parameters passed alongside. The single-record lookups return the first row
 * or null. Inserts, updates and deletes are handed to the inherited batchInsert, updateById and
 * deleteAll.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.drarano.dview8.common.model.sflow.IpRangeSetting;
import com.drarano.dview8.common.model.sflow.ProtocolAddress;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.ProtocolAddressPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ProtocolAddressPostgresDB
		extends DViewPersistencePostgresDB<ProtocolAddress, String>
		implements ProtocolAddressPersistence {

	/**
	 * Filters application, port and protocol with regex operators, adds sorting and paging, and
	 * returns one page of documents. A null example adds no filters.
	 */
	@Override
	public List<ProtocolAddress> queryProtocolAddressByPage(ProtocolAddress protocolAddress, Integer offset,
			Integer limit, Map<String, String> sort) {
		// The keys are arrays, and arrays hash by identity, so each put adds a new entry; two
		// conditions on the same field never overwrite each other.
		Map<String[], Object> conditions = new HashMap<String[], Object>();

		if (protocolAddress != null) {
			if (!Utils.isEmpty(protocolAddress.getApplication())) {
				conditions.put(new String[] { "application", "regex" }, protocolAddress.getApplication());
			}
			// Port is only checked for null, while application and protocol are also skipped when
			// empty.
			if (protocolAddress.getPort() != null) {
				conditions.put(new String[] { "port", "regex" }, protocolAddress.getPort());
			}
			if (!Utils.isEmpty(protocolAddress.getProtocol())) {
				conditions.put(new String[] { "protocol", "regex" }, protocolAddress.getProtocol());
			}
		}

		// addConditions has to run before getWhereClause and getParameters, so that the
		// placeholders in the clause and the returned parameters come from the same conditions.
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		// Callers sort by "port", but the ORDER BY is built on portAlias, so the key is renamed
		// first. With no sort given, the newest createTime comes first. A non-null map from the
		// caller is modified in both cases.
		if (!Utils.isEmpty(sort)) {
			if (sort.containsKey("port")) {
				sort.put("portAlias", sort.get("port"));
				sort.remove("port");
			}
		} else {
			if (sort == null) {
				sort = new HashMap<String, String>();
			}
			sort.put("createTime", "DESC");
		}

		// Offset and limit go to sqlSortString together with the sort map, so the paging clause is
		// built after the ORDER BY and appended after the WHERE clause.
		String sqlSort = sqlSortString(sort, offset, limit);

		String sql = " SELECT document FROM sFlow_mapping_application " + whereSql + sqlSort;
		List<ProtocolAddress> list = this.executeQuery(new ArrayList<>(), sql, params);
		return list;
	}

	/**
	 * Uses the same three regex filters as queryProtocolAddressByPage, so the total agrees with
	 * the pages that query returns. The long from count is cast to Integer.
	 */
	@Override
	public Integer likeCount(ProtocolAddress protocolAddress) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();

		if (protocolAddress != null) {
			if (!Utils.isEmpty(protocolAddress.getApplication())) {
				conditions.put(new String[] { "application", "regex" }, protocolAddress.getApplication());
			}
			if (protocolAddress.getPort() != null) {
				conditions.put(new String[] { "port", "regex" }, protocolAddress.getPort());
			}
			if (!Utils.isEmpty(protocolAddress.getProtocol())) {
				conditions.put(new String[] { "protocol", "regex" }, protocolAddress.getProtocol());
			}
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		Integer count = (int) this.count(" SELECT count(*) FROM sFlow_mapping_application " + whereSql, params);
		return count;
	}

	@Override
	public void createProtocolAddresses(List<ProtocolAddress> protocolAddressS) {
		super.batchInsert(protocolAddressS);
	}

	@Override
	public ProtocolAddress queryProtocolAddress(String protocolAddressId) {
		return super.selectById(protocolAddressId);
	}

	/**
	 * With a null or empty id list no condition is added, so the query is not narrowed by id.
	 */
	@Override
	public List<ProtocolAddress> queryProtocolAddresses(List<String> protocolAddressIds) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();

		if (!Utils.isEmpty(protocolAddressIds)) {
			conditions.put(new String[] { "protocolAddressId", "in" }, protocolAddressIds);
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		String sql = " SELECT document FROM sFlow_mapping_application " + whereSql;
		List<ProtocolAddress> list = this.executeQuery(new ArrayList<>(), sql, params);
		return list;
	}

	/**
	 * Issues one updateById per element, keyed by its protocolAddressId, with the bean turned into
	 * a field map by bean2Map. There is no batching, so each element costs its own update.
	 */
	@Override
	public void updateProtocolAddresses(List<ProtocolAddress> protocolAddressS) {
		for (ProtocolAddress protocolAddress : protocolAddressS) {
			Map<String, Object> params = super.bean2Map(protocolAddress);
			super.updateById(protocolAddress.getProtocolAddressId(), params);
		}
	}

	@Override
	public void removeProtocolAddresses(List<String> protocolAddressIds) {
		super.deleteAll(protocolAddressIds);
	}

	/**
	 * The ip range and protocol filters are optional, but the port equality condition is always
	 * added, even when port is null. Only the first matching row is returned, or null when none
	 * match. With no ORDER BY, the database decides which of several matches comes first.
	 */
	@Override
	public ProtocolAddress queryProtocolAddressByConditon(IpRangeSetting ipRangeSetting, String port,
			String protocolName) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if (ipRangeSetting != null) {
			conditions.put(new String[] { "ipRangeSetting", "equal" }, ipRangeSetting);
		}
		conditions.put(new String[] { "port", "equal" }, port);
		if (!Utils.isEmpty(protocolName)) {
			conditions.put(new String[] { "protocol", "regex" }, protocolName);
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		String sql = " SELECT document FROM sFlow_mapping_application " + whereSql;
		List<ProtocolAddress> list = this.executeQuery(new ArrayList<>(), sql, params);
		if (list.size() == 0) {
			return null;
		}
		return list.get(0);
	}

	@Override
	public ProtocolAddress queryAppByIpAndPort(String ipddress, String port) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if (!Utils.isEmpty(ipddress)) {
			// The ip condition uses a composite field key with the arrayEqual operator, and
			// SqlConditionBuilder turns that key into SQL. It is skipped when the address is
			// empty.
			conditions.put(new String[] { "document -> 'appmapType',ipAddress", "arrayEqual" }, ipddress);
		}
		if (port != null) {
			conditions.put(new String[] { "port", "equal" }, port);
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		String sql = " SELECT document FROM sFlow_mapping_application " + whereSql;
		// The first match is returned, or null when nothing matches, so callers must check for
		// null.
		List<ProtocolAddress> list = this.executeQuery(new ArrayList<>(), sql, params);
		if (list.size() == 0) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * Exact-match variant that returns every row; each filter is dropped when its argument is
	 * empty or null.
	 */
	@Override
	public List<ProtocolAddress> queryAppByProtocolAndPort(String protocol, String port) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if (!Utils.isEmpty(protocol)) {
			conditions.put(new String[] { "protocol", "equal" }, protocol);
		}
		if (port != null) {
			conditions.put(new String[] { "port", "equal" }, port);
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		String sql = " SELECT document FROM sFlow_mapping_application " + whereSql;
		List<ProtocolAddress> list = this.executeQuery(new ArrayList<>(), sql, params);
		return list;
	}

	/**
	 * Exact name match on the first row. An empty or null name adds no condition, so the first row
	 * of the whole table comes back, or null if the table is empty.
	 */
	@Override
	public ProtocolAddress queryAppByName(String appName) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if (!Utils.isEmpty(appName)) {
			conditions.put(new String[] { "application", "equal" }, appName);
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		String sql = " SELECT document FROM sFlow_mapping_application " + whereSql;
		List<ProtocolAddress> list = this.executeQuery(new ArrayList<>(), sql, params);
		if (list.size() == 0) {
			return null;
		}
		return list.get(0);
	}

}
