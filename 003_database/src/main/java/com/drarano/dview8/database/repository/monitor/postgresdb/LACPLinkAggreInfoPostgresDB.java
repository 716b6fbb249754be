/*
 * Reads and deletes LACP link aggregation documents in DView8_LACPLinkAggreInfo, keyed by their
 * deviceId field. Lookups by one device use a JSON containment test written directly in SQL.
 * Lookups by a list of devices go through SqlConditionBuilder's "in" condition. Every read returns
 * whole documents through the inherited executeQuery.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.LACPLinkAggreInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.LACPLinkAggreInfoPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class LACPLinkAggreInfoPostgresDB extends DViewPersistencePostgresDB<LACPLinkAggreInfo, String>
		implements LACPLinkAggreInfoPersistence {

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		// If Utils.isEmpty reports the list empty, 0 is returned and nothing is sent to the
		// database.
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
	public List<LACPLinkAggreInfo> selectByDeviceId(String deviceId) {
		// Per PostgreSQL JDBC, ?? is the escaped form of the jsonb ? operator, so only the final ?
		// is a parameter. The row matches when the deviceId value contains deviceId as a string or
		// top-level element.
		String sql = " SELECT document FROM DView8_LACPLinkAggreInfo  "
				+ " WHERE  document -> 'deviceId' ?? ?";

		List<LACPLinkAggreInfo> lacpLinkAggreInfos = executeQuery(new ArrayList<String>(), sql, deviceId);

		return lacpLinkAggreInfos;
	}

	/**
	 * 删除迁移数据.
	 */
	@Override
	public void removeMigrationData() {

		// ~* is PostgreSQL's case-insensitive regex match. It selects documents whose deviceId
		// begins with "000000-" and ends with "-000000".
		String sql = " SELECT document FROM DView8_LACPLinkAggreInfo " + " WHERE"
				+ " document ->> 'deviceId' ~* '^000000-.*?-000000$'";
		List<LACPLinkAggreInfo> lacpLinkAggreInfos = executeQuery(new ArrayList<String>(), sql);

		for (LACPLinkAggreInfo lacpLinkAggreInfo : lacpLinkAggreInfos) {
			// Each match is deleted by its id with a separate inherited deleteById call, one per
			// document.
			super.deleteById(lacpLinkAggreInfo.getId());
		}
	}

	@Override
	public List<LACPLinkAggreInfo> selectByDeviceIds(List<String> deviceIds) {

		Map<String[], Object> conditions = new HashMap<>();
		// The list is passed as the "in" operand without a guard for null or empty.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT document FROM DView8_LACPLinkAggreInfo " + whereClause;

		List<LACPLinkAggreInfo> aggreInfos = executeQuery(new ArrayList<String>(), sql, parameters);
		return aggreInfos;
	}

	@Override
	public List<LACPLinkAggreInfo> queryByDeviceIds(List<String> deviceIds, String... keys) {
		Map<String[], Object> conditions = new HashMap<>();
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT document FROM DView8_LACPLinkAggreInfo " + whereClause;

		// The keys are copied into a list and passed to executeQuery, where the other reads pass
		// an empty list. Calling with no keys gives an empty list, the same as selectByDeviceIds,
		// but a null array throws NullPointerException in this loop.
		List<String> keyList = new ArrayList<>();
		for (String key : keys) {
			keyList.add(key);
		}

		List<LACPLinkAggreInfo> aggreInfos = executeQuery(keyList, sql, parameters);
		return aggreInfos;
	}
}
