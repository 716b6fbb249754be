/*
 * Stores topology info documents in DView8_TopologyInfo through the inherited CRUD helpers and
 * adds lookups by site, network, IP and MAC address. The site and network lookups use the jsonb ?
 * operator and read the whole table when the key is empty. The IP and MAC lookups combine
 * whichever of their two keys are non-empty through SqlConditionBuilder. They return the first
 * match, or null when nothing matches.
 */
package com.drarano.dview8.database.repository.topology.postgresdb;

import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.topology.TopologyInfoPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class TopologyInfoPostgresDB extends DViewPersistencePostgresDB<TopologyInfo, String>
		implements TopologyInfoPersistence {
	@Override
	public void createTopologyInfos(List<TopologyInfo> topologyInfo) {
		super.batchInsert(topologyInfo);
	}

	@Override
	public void updateTopologyInfos(List<TopologyInfo> topologyInfo) {
		super.batchUpdateById(topologyInfo);
	}

	@Override
	public void deleteTopologyInfos(List<String> nodeIds) {
		super.deleteAll(nodeIds);
	}

	@Override
	public TopologyInfo selectTopologyInfoById(String nodeId) {
		return super.selectById(nodeId);
	}

	@Override
	public List<TopologyInfo> selectTopologyInfoBySiteId(String siteId) {
		// The table name has no trailing space here, so the appended WHERE text must keep its own
		// leading space.
		String sql = " SELECT document FROM DView8_TopologyInfo";
		if (!Utils.isEmpty(siteId)) {
			// The doubled ?? is the jsonb ? operator, so siteId matches either a string value or
			// an element of an array.
			sql += " WHERE document -> 'siteId' ?? ? ";
			return executeQuery(new ArrayList<>(), sql, siteId);
		} else {
			return executeQuery(new ArrayList<>(), sql);
		}
	}

	@Override
	public List<TopologyInfo> selectTopologyInfoByNetworkId(String networkId) {
		String sql = " SELECT document FROM DView8_TopologyInfo ";
		if (!Utils.isEmpty(networkId)) {
			sql += " WHERE document -> 'networkId' ?? ? ";
			return executeQuery(new ArrayList<>(), sql, networkId);
		}
		return executeQuery(new ArrayList<>(), sql);
	}

	@Override
	public List<TopologyInfo> selectAllTopologyInfos() {
		return super.selectAll();
	}

	/**
	 * Both keys are optional. With only networkId given, this returns the first info in that
	 * network whatever its IP. With only ipAddr given, it returns the first row with that IP in
	 * any network.
	 */
	@Override
	public TopologyInfo selectTopologyInfoByIpAddrAndNetworkId(String ipAddr, String networkId) {
		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(ipAddr)) {
			conditions.put(new String[] { "ip", "equal" }, ipAddr);
		}
		if (!Utils.isEmpty(networkId)) {
			conditions.put(new String[] { "networkId", "equal" }, networkId);
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String where = builder.getWhereClause();
		Object[] prepareValues = builder.getParameters();
		String sql = " SELECT document FROM DView8_TopologyInfo ";
		sql += where;

		List<TopologyInfo> topologyInfos = executeQuery(new ArrayList<>(), sql, prepareValues);

		if (topologyInfos.size() == 0) {
			return null;
		}
		return topologyInfos.get(0);
	}

	/**
	 * As in the IP lookup, an empty mac leaves only the network filter. The first matching row is
	 * returned, and null when there is none.
	 */
	@Override
	public TopologyInfo selectTopologyInfoByMacAndNetworkId(String mac, String networkId) {
		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(mac)) {
			conditions.put(new String[] { "mac", "equal" }, mac);
		}
		if (!Utils.isEmpty(networkId)) {
			conditions.put(new String[] { "networkId", "equal" }, networkId);
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String where = builder.getWhereClause();
		Object[] prepareValues = builder.getParameters();
		String sql = " SELECT document FROM DView8_TopologyInfo ";
		sql += where;

		List<TopologyInfo> topologyInfos = executeQuery(new ArrayList<>(), sql, prepareValues);

		if (topologyInfos.size() == 0) {
			return null;
		}
		return topologyInfos.get(0);
	}
}
