/*
 * Reads and deletes LLDP status documents in DView8_LLDPStatusInfo by their deviceId field. A
 * single-device lookup uses the jsonb ? operator in raw SQL. Multi-device lookups and deletes
 * build an "in" condition through SqlConditionBuilder. Results are always whole documents returned
 * by the inherited executeQuery.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.LLDPStatusInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.LLDPStatusInfoPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class LLDPStatusInfoPostgresDB extends DViewPersistencePostgresDB<LLDPStatusInfo, String>
		implements LLDPStatusInfoPersistence {

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		// An empty or null list, per Utils.isEmpty, returns 0 before any condition is built.
		if (Utils.isEmpty(deviceIds)) {
			return 0;
		}

		Map<String[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		return this.deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
	}

	@Override
	public List<LLDPStatusInfo> selectByDeviceId(String deviceId) {

		// ?? escapes the jsonb ? operator for PostgreSQL JDBC, leaving the last ? as the only
		// bound parameter. It matches when the deviceId value contains the given string.
		String sql = " SELECT document FROM DView8_LLDPStatusInfo "
				+ " WHERE document -> 'deviceId' ?? ?";

		List<LLDPStatusInfo> lldpStatusInfos = executeQuery(new ArrayList<String>(), sql, deviceId);

		return lldpStatusInfos;
	}

	@Override
	public List<LLDPStatusInfo> selectByDeviceIds(List<String> deviceIds) {

		Map<String[], Object> conditions = new HashMap<>();
		// No emptiness guard here; the whole list becomes one "in" operand.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT document FROM DView8_LLDPStatusInfo " + whereClause;

		List<LLDPStatusInfo> aggreInfos = executeQuery(new ArrayList<String>(), sql, parameters);
		return aggreInfos;
	}

	@Override
	public List<LLDPStatusInfo> queryByDeviceIds(List<String> deviceIds, String... keys) {
		Map<String[], Object> conditions = new HashMap<>();
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// The varargs keys become the first argument to executeQuery. With no keys this is an
		// empty list, matching selectByDeviceIds, and a null array fails in the loop.
		List<String> keyList = new ArrayList<>();
		for (String key : keys) {
			keyList.add(key);
		}

		String sql = " SELECT document FROM DView8_LLDPStatusInfo " + whereClause;

		List<LLDPStatusInfo> aggreInfos = executeQuery(keyList, sql, parameters);
		return aggreInfos;
	}
}
