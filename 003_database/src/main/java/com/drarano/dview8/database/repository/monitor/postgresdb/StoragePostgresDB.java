/*
 * Deletes storage documents in DView8_Storage by device id and ranks storage rows by utilization.
 * Conditions go through SqlConditionBuilder, and its where clause and parameters are always used
 * together.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.Storage;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.StoragePersistence;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class StoragePostgresDB extends DViewPersistencePostgresDB<Storage, String> implements StoragePersistence {

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		return super.deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
	}


	@Override
	public List<Storage> selectMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,
			Boolean isDescending) {
		// The isDescending flag picks the sort direction: true gives DESC, false gives ASC.
		String orderType = "DESC";
		if (isDescending) {
			orderType = "DESC";
		} else {
			orderType = "ASC";
		}
		
		Map<Object[], Object> conditionMap = new HashMap<>();
		
		// A null deviceIds leaves the map empty, so storage for every device is ranked. A non-null
		// list, even an empty one, is passed to the builder as an in condition.
		if (deviceIds != null) {
			conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);
		
		String whereClause = conditionBuilder.getWhereClause(); 
		Object[] parameters = conditionBuilder.getParameters();
		
        
		
        // Sorting casts the text value from ->> to numeric, so "10" ranks above "9" in descending order.
        String sql = " SELECT document "
                + "FROM DView8_Storage "
                + whereClause
                + "ORDER BY (document ->> 'utilization')::numeric "
                + orderType;

        // No LIMIT is applied here, so every matching row comes back in utilization order.
        return super.executeQuery(new ArrayList<>(), sql, parameters);

	}


}
