/*
 * Reads and deletes SwitchDLMS documents in DView8_SwitchDLMS, keyed by device id. Each method
 * turns a {field, operator} condition into a where clause and parameter array with
 * SqlConditionBuilder. It then passes both to the inherited delete or query call.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.SwitchDLMS;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.SwitchDLMSPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SwitchDLMSPostgresDB extends DViewPersistencePostgresDB<SwitchDLMS, String>
		implements SwitchDLMSPersistence {

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		// Returns the number of deleted rows as reported by deleteByCondition.
		return super.deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
	}

	@Override
	public SwitchDLMS selectByDeviceId(String deviceId) {
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT document FROM DView8_SwitchDLMS " + whereClause;

		List<SwitchDLMS> switchDLMSs = super.executeQuery(new ArrayList<>(), sql, parameters);

		// Treats the device id as naming at most one document. With no row it returns null; with
		// several it returns the first, which without ORDER BY is whichever row PostgreSQL yields
		// first.
		if (switchDLMSs.size() == 0)
			return null;
		else
			return switchDLMSs.get(0);
	}
	
	@Override
	public List<SwitchDLMS> selectByDeviceIds(List<String> deviceIds) {
		// The whole list becomes one in condition, and no emptiness check is made here.
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT document FROM DView8_SwitchDLMS " + whereClause;

		// Returns one document per matching row, in no stated order.
		return super.executeQuery(new ArrayList<>(), sql, parameters);
	}
	
	@Override
	public List<SwitchDLMS> queryByDeviceIds(List<String> deviceIds, String... fields) {
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT document FROM DView8_SwitchDLMS " + whereClause;

		List<String> selectCols = new ArrayList<>();
		// The requested fields are passed as executeQuery's column list, in the order given.
		for (String field : fields) {
			selectCols.add(field);
		}

		return super.executeQuery(selectCols, sql, parameters);
	}

}
