/*
 * Reads and deletes chassis power documents in DView8_ChassisPower for given devices. Filters are
 * built with SqlConditionBuilder and run through the inherited DViewPersistencePostgresDB helpers.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.ChassisPower;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.ChassisPowerPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ChassisPowerPostgresDB  extends DViewPersistencePostgresDB<ChassisPower, String> implements ChassisPowerPersistence {

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		// Every document whose deviceId is in the list is deleted. The list goes to the builder
		// unchecked, so the builder decides how an empty or null list is handled.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		return deleteByCondition(condition, parameters);
	}

	@Override
	public List<ChassisPower> selectByDeviceId(String deviceId) {
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		// No ORDER BY is added, so rows come back in whatever order the database returns them.
		String sqlString = " SELECT document FROM DView8_ChassisPower " + condition ;
		
		return executeQuery( new ArrayList<String>(),sqlString, parameters);
	}
	
	@Override
	public void removeMigrationData() {
		
		// Matches device ids beginning with 000000- and ending with -000000, case-insensitively.
		// The matching documents are loaded in full and then deleted one by one through
		// deleteById, so a large match means many separate deletes.
		List<ChassisPower> allData = executeQuery( new ArrayList<String>(),
				" SELECT document FROM DView8_ChassisPower  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
		for (ChassisPower entity : allData) {
			super.deleteById(entity.getId());
		}
		
	}

	
}
