/*
 * Reads and deletes syslog-status documents in DView8_SyslogStatus by device id. Each method
 * builds a {field, operator} condition map and lets SqlConditionBuilder render the where clause
 * and parameter array. Both are then passed to the inherited delete or query. selectByDeviceId
 * returns one document or null, while the list variants return every match.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.SyslogStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.SyslogStatusPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SyslogStatusPostgresDB extends DViewPersistencePostgresDB<SyslogStatus, String>
		implements SyslogStatusPersistence {

	@Override
	public long removeByDeviceIds(List<String> deviceIds) {
		// An empty id list short-circuits to 0 deleted rows, so no in condition is ever built from
		// an empty list.
		if (Utils.isEmpty(deviceIds)) {
			return 0;
		}

		Map<Object[], Object> conditionMap = new HashMap<>();
		// Deletes by list membership: for example, [a, b] removes every status row whose deviceId
		// is a or b.
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		return super.deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
	}

	@Override
	public SyslogStatus selectByDeviceId(String deviceId) {
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT document FROM DView8_SyslogStatus " + whereClause;

		List<SyslogStatus> syslogStatusList = super.executeQuery(new ArrayList<>(), sql, parameters);
		// With no rows the method returns null; with several it returns the first, and no ORDER BY
		// fixes which one that is.
		if (!Utils.isEmpty(syslogStatusList)) {
			return syslogStatusList.get(0);
		}
		return null;
	}
	
	@Override
	public List<SyslogStatus> selectByDeviceIds(List<String> deviceIds) {
		
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT document FROM DView8_SyslogStatus " + whereClause;

		// Returns full documents for every device in the list, unsorted.
		return super.executeQuery(new ArrayList<>(), sql, parameters);
	}

	@Override
	public List<SyslogStatus> queryByDeviceIds(List<String> deviceIds, String... fields) {
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT document FROM DView8_SyslogStatus " + whereClause;

		List<String> selectCols = new ArrayList<>();
		// Fields are copied in the caller's order into the column list handed to executeQuery;
		// calling with none gives an empty list.
		for (String field : fields) {
			selectCols.add(field);
		}

		return super.executeQuery(selectCols, sql, parameters);
	}

}
