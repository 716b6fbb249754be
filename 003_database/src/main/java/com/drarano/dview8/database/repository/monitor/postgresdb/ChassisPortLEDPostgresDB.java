/*
 * Queries and deletes chassis port LED documents in DView8_ChassisPortLED by device, card index
 * and interface index. Each method builds its filter the same way: a map from field/operator pairs
 * to values goes through SqlConditionBuilder. The resulting WHERE clause, any ORDER BY text from
 * the inherited sqlSortString and the positional parameters then go to the inherited executeQuery
 * or deleteByCondition. Methods that take selectKeys pass them on as executeQuery's field list.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.ChassisPortLED;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.ChassisPortLEDPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ChassisPortLEDPostgresDB extends DViewPersistencePostgresDB<ChassisPortLED, String> implements ChassisPortLEDPersistence {

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		return deleteByCondition(condition, parameters);
	}

	@Override
	public List<ChassisPortLED> selectByDeviceId(String deviceId) {
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		// Results are ordered ascending by interface index and by card index, with the ORDER BY
		// text built by sqlSortString from this map.
		Map<String, String> sort = new HashMap<String, String>();
		sort.put("nmscardIfIndex", "ASC");
		sort.put("nmscardIfCardIndex", "ASC");
		String sortString = super.sqlSortString(sort, null, null);
		
		
		String sqlString = " SELECT document FROM DView8_ChassisPortLED " + condition + sortString;
		
		return executeQuery( new ArrayList<String>(), sqlString, parameters);
	}

	
	@Override
	public  List<ChassisPortLED> selectByDeviceIdAndCardIndex(String deviceId, int cardIndex) {
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		
		// A null deviceId drops the device filter, so the card match then spans all devices.
		// cardIndex is an int, so it is always filtered on.
		if (deviceId !=null) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		conditions.put(new String[] { "nmscardIfCardIndex", "equal" }, cardIndex);
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		Map<String, String> sort = new HashMap<String, String>();
		// Only the interface index orders these rows, since every row returned shares the one card
		// index.
		sort.put("nmscardIfIndex", "ASC");
		
		String sortString = super.sqlSortString(sort, null, null);
		
		String sqlString = " SELECT document FROM DView8_ChassisPortLED " + condition + sortString;
			
		return executeQuery( new ArrayList<String>(), sqlString, parameters);
	}
	
	/**
	 * With no matching row it returns null. With several matches the first row returned wins, and
	 * no sort is applied.
	 */
	@Override
	public  ChassisPortLED selectByDeviceIdAndIfIndex(String deviceId, int ifIndex) {
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		
		conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		conditions.put(new String[] { "nmscardIfIndex", "equal" }, ifIndex);
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		
		String sqlString = " SELECT document FROM DView8_ChassisPortLED " + condition;
			
		List<ChassisPortLED> lstChassisPortLED = executeQuery( new ArrayList<String>(), sqlString, parameters);
		return lstChassisPortLED.isEmpty() ? null : lstChassisPortLED.get(0);
	}

	@Override
	public void removeMigrationData() {
		
		// Device ids that start with 000000- and end with -000000, matched case-insensitively, are
		// loaded in full and then deleted one by one through deleteById.
		List<ChassisPortLED> allData = executeQuery( new ArrayList<String>(),
				" SELECT document FROM DView8_ChassisPortLED  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
		for (ChassisPortLED entity : allData) {
			super.deleteById(entity.getId());
		}
		
	}

	@Override
	public List<ChassisPortLED> queryByDeviceId(String deviceId, String... selectKeys) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		// With no selectKeys this list is empty, the same argument the plain selects pass.
		List<String> selectFieldList = new ArrayList<String>();
		for(String key : selectKeys) {
			selectFieldList.add(key);
		}
		
		return executeQuery(selectFieldList,
				" SELECT document FROM DView8_ChassisPortLED " + condition, parameters);
	}

	@Override
	public List<ChassisPortLED> queryByDeviceIds(List<String> deviceIds, String... selectKeys) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		// deviceIds goes straight to the builder with no null or empty check.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		List<String> selectFieldList = new ArrayList<String>();
		for(String key : selectKeys) {
			selectFieldList.add(key);
		}
		
		return executeQuery(selectFieldList,
				" SELECT document FROM DView8_ChassisPortLED " + condition, parameters);
	}

	@Override
	public List<ChassisPortLED> queryByDeviceIdAndCardIndexes(String deviceId, List<Integer> cardIndexes) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		
		if (deviceId !=null) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		// cardIndexes is always added as an IN filter, while a null deviceId drops the device
		// filter. Rows are ordered by interface index only, so ports on different cards
		// interleave. For example, cards 1 and 2 that each hold interface indexes 1 and 2 come
		// back as 1, 1, 2, 2.
		conditions.put(new String[] { "nmscardIfCardIndex", "in" }, cardIndexes);
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		Map<String, String> sort = new HashMap<String, String>();
		sort.put("nmscardIfIndex", "ASC");
		
		String sortString = super.sqlSortString(sort, null, null);
		
		String sqlString = " SELECT document FROM DView8_ChassisPortLED " + condition + sortString;
			
		return executeQuery( new ArrayList<String>(), sqlString, parameters);
	}

}
