/*
 * Deletes cellular information documents whose deviceId is in a given list, using a
 * SqlConditionBuilder IN filter and the inherited deleteByCondition.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.CellularInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.CellularInfoPersistence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class CellularInfoPostgresDB extends DViewPersistencePostgresDB<CellularInfo, String> implements CellularInfoPersistence {

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		// When Utils.isEmpty reports the list empty, 0 is returned without building a condition or
		// reaching the database.
		if (Utils.isEmpty(deviceIds)) {
			return 0;
		}
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		
		SqlConditionBuilder SqlConditionBuilder = new SqlConditionBuilder();
		SqlConditionBuilder.addConditions(conditions);
		String condition = SqlConditionBuilder.getWhereClause();
		Object[] parameters = SqlConditionBuilder.getParameters();
		
		// The count reported by deleteByCondition is returned to the caller.
		return deleteByCondition(condition, parameters);
	}

}
