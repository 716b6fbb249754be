/*
 * Reads and deletes chassis control module LED documents for given devices. Each WHERE clause and
 * its positional parameters come from SqlConditionBuilder and run through the inherited
 * DViewPersistencePostgresDB query and delete helpers.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.ChassisControlModuleLED;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.ChassisControlModuleLEDPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ChassisControlModuleLEDPostgresDB extends DViewPersistencePostgresDB<ChassisControlModuleLED, String> implements ChassisControlModuleLEDPersistence {

	
	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		// The list reaches the builder with no emptiness check, so how an empty or null list is
		// handled is up to SqlConditionBuilder.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		return deleteByCondition(condition, parameters);
	}

	@Override
	public List<ChassisControlModuleLED> selectByDeviceId(String deviceId) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		
		// No ORDER BY is added, so rows arrive in the database's order. An empty list means the
		// device has no such documents.
		String sqlString = " SELECT document FROM DView8_ChassisControlModuleLED " + condition;
		
		return executeQuery( new ArrayList<String>(), sqlString, parameters);
	}

	
	
}
