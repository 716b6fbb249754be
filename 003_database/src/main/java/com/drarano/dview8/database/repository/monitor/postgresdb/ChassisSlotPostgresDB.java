/*
 * Reads and deletes chassis slot rows in the DView8_ChassisSlot table, where each row holds a JSON
 * document that is queried by its deviceId and index fields. Each query or delete fills a map
 * whose keys pair a field with an operator name, turns it into a where clause and parameter array
 * through SqlConditionBuilder, and hands both to the shared base persistence methods.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.ChassisSlot;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.ChassisSlotPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ChassisSlotPostgresDB extends DViewPersistencePostgresDB<ChassisSlot, String>
		implements ChassisSlotPersistence {

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		// The whole id list is the single value for the "in" test, so one delete statement covers
		// every listed device, and the returned count is the number of rows it removed.
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);
		return super.deleteByCondition(builder.getWhereClause(), builder.getParameters());
	}

	@Override
	public List<ChassisSlot> selectByDeviceId(String deviceId) {
		Map<Object[], Object> mapCondition = new HashMap<>();
		mapCondition.put(new String[] { "deviceId", "equal" }, deviceId);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(mapCondition);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();

		// Rows come back ordered by slot index, lowest first; the sort text is appended after the
		// where clause so the filter and the ordering end up in one statement.
		Map<String, String> mapSort = new HashMap<>();
		mapSort.put("index", "ASC");
		String stringSort = super.sqlSortString(mapSort, null, null);
		String sql = " SELECT document FROM DView8_ChassisSlot " + whereClause + stringSort;

		return super.executeQuery(new ArrayList<>(), sql, parameters);
	}

	@Override
	public ChassisSlot selectByDeviceIdAndIndex(String deviceId, int index) {
		Map<Object[], Object> mapCondition = new HashMap<>();
		mapCondition.put(new String[] { "deviceId", "equal" }, deviceId);
		mapCondition.put(new String[] { "index", "equal" }, index);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(mapCondition);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		String sql = " SELECT document FROM DView8_ChassisSlot " + whereClause;
		// With no matching row it returns null; otherwise the first match.
		List<ChassisSlot> lstChassisSlot = super.executeQuery(new ArrayList<>(), sql, parameters);
		return lstChassisSlot.isEmpty() ? null : lstChassisSlot.get(0);
	}

	@Override
	public void removeMigrationData() {
		// The case-insensitive regex (~*) picks rows whose deviceId starts with "000000-" and ends
		// with "-000000", with any text between them.
		String sql = " SELECT document FROM DView8_ChassisSlot "
				+ " WHERE document ->> \'deviceId\' ~* \'^000000-.*?-000000$\'";
		List<ChassisSlot> lstChassisSlot = super.executeQuery(new ArrayList<>(), sql);
		// Matching rows are deleted one at a time by id rather than in a single statement, so each
		// row costs its own round trip.
		for (ChassisSlot item : lstChassisSlot) {
			super.deleteById(item.getId());
		}

	}

}
