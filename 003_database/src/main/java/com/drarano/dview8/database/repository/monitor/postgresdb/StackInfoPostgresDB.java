/*
 * Stores and reads stack-info documents in the DView8_StackInfo table, one JSON document per row,
 * through the inherited persistence base. Every lookup builds a condition map keyed by a {field,
 * operator} array and hands it to SqlConditionBuilder. The resulting where clause and its
 * parameter array are spliced into the SQL, so both must come from the same builder. Reads go
 * through executeQuery, whose first argument is a column list: the field-taking variants fill it
 * from their varargs, and the rest pass an empty list.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.StackInfoPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class StackInfoPostgresDB extends DViewPersistencePostgresDB<StackInfo, String>
		implements StackInfoPersistence {

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		// Keys are String arrays, which HashMap compares by identity, so each put adds a separate
		// condition and never overwrites another.
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		// Returns whatever count deleteByCondition reports for rows whose deviceId is in the list.
		return super.deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
	}

	@Override
	public List<StackInfo> selectBydeviceId(String deviceId) {
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// The ->> operator yields text, so unitStartPort is ordered as a string: "10" sorts before
		// "9".
		String sql = " SELECT document FROM DView8_StackInfo " + whereClause
				+ " ORDER BY document ->> 'unitStartPort' ASC ";

		return super.executeQuery(new ArrayList<>(), sql, parameters);
	}

	@Override
	public long countByDeviceId(String deviceId) {
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT count(*) FROM DView8_StackInfo " + whereClause;

		// Only the row count is read here; no documents are loaded.
		return super.count(sql, parameters);
	}

	@Override
	public void removeMigrationData() {
        // The ~* operator is a case-insensitive regular-expression match. It selects documents
        // whose deviceId begins with six zeros and a hyphen and ends with a hyphen and six zeros,
        // whatever lies between.
        String sql = " SELECT document "
        		+ "FROM DView8_StackInfo "
                + "  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";

        List<StackInfo> stackInfos = super.executeQuery(new ArrayList<>(), sql);

        // Rows are deleted one at a time by id, so n matches cost one select plus n deletes.
        for (StackInfo stackInfo : stackInfos) {
        	super.deleteById(stackInfo.getId());
        }
	}

	@Override
	public List<StackInfo> selectBydeviceIds(List<String> deviceIds) {
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT document FROM DView8_StackInfo " + whereClause;
		
		return super.executeQuery(new ArrayList<>(), sql, parameters);
	}

	@Override
	public List<StackInfo> queryByDeviceIds(List<String> deviceIds, String... fields) {
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT document FROM DView8_StackInfo " + whereClause;

		List<String> selectCols = new ArrayList<>();
		// Copying the varargs keeps the caller's field order. Passing no fields gives an empty
		// column list, which is what the non-field variants pass.
		for (String field : fields) {
			selectCols.add(field);
		}

		return super.executeQuery(selectCols, sql, parameters);

	}

	@Override
	public List<StackInfo> queryByDeviceId(String deviceId, String... fields) {
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT document FROM DView8_StackInfo " + whereClause;

		List<String> selectCols = new ArrayList<>();
		for (String field : fields) {
			selectCols.add(field);
		}

		return super.executeQuery(selectCols, sql, parameters);
	}
	
	@Override
	public List<Integer> queryUnitIdByDeviceId(String deviceId) {
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// Full documents are loaded and only their unit ids are kept. With no ORDER BY, the list
		// follows whatever row order PostgreSQL returns.
		String sql = " SELECT document FROM DView8_StackInfo " + whereClause;

		List<StackInfo> stackInfos = super.executeQuery(new ArrayList<>(), sql, parameters);
		
		List<Integer> unitIds = new ArrayList<>();
		
		// Adds one entry per row, duplicates included: two stacks sharing a unit id put that id in
		// the list twice.
		for (int i = 0; i < stackInfos.size(); i++) {
			unitIds.add(stackInfos.get(i).getUnitId());
		}
		
		return unitIds;
	}
	
}
