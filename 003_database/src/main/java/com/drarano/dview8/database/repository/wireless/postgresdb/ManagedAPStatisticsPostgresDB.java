/*
 * Reads, updates and deletes ManagedAPStatistics documents in the DView8_ManagedAP_Statistics
 * table. It uses SqlConditionBuilder for switchId and apId filters and the inherited persistence
 * methods to run the SQL.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.ManagedAPStatistics;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.ManagedAPStatisticsPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ManagedAPStatisticsPostgresDB extends DViewPersistencePostgresDB<ManagedAPStatistics, String> implements ManagedAPStatisticsPersistence {

	@Override
	public ManagedAPStatistics selectBySwitchId(String switchId, String apId) {
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		// A null switchId or apId is left out of the filter.
		if (switchId != null) {
			conditionMap.put(new String[] { "switchId", "equal" }, switchId);
		}
		if (apId != null) {
			conditionMap.put(new String[] { "apId", "equal" }, apId);
		}
		
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		String whereSql = builder.getWhereClause();
		Object[] whereParameters = builder.getParameters();

		String sql = " SELECT document FROM DView8_ManagedAP_Statistics " + whereSql;
		
		List<ManagedAPStatistics> listFromDb = this.executeQuery(new ArrayList<String>(), sql, whereParameters);
		// No rows give null. When several rows match, for example when only switchId was given,
		// just the first one is returned.
		if (listFromDb.size() == 0) {
			return null;
		}
		return listFromDb.get(0);
	}

	@Override
	public long deleteByDeviceIds(List<String> switchIds) {
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		// The ids are matched against switchId, and all matching rows go in one deleteByCondition
		// call.
		conditionMap.put(new String[] { "switchId", "in" }, switchIds);
		
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);
		return deleteByCondition(builder.getWhereClause(), builder.getParameters());
		
	}

	@Override
	public ManagedAPStatistics updateById(String id, ManagedAPStatistics bean) {
		// The bean becomes a field map written to the row with the given id.
		return super.updateById(id, super.bean2Map(bean));
	}

	@Override
	public void removeMigrationData() {
		// Rows whose switchId text matches, ignoring case, a value beginning 000000- and ending
		// -000000 are loaded and then deleted one at a time by id.
		String sql = " SELECT document FROM DView8_ManagedAP_Statistics "
				+ " WHERE document ->> 'switchId' ~* '^000000-.*?-000000$'";
		List<ManagedAPStatistics> listToRemove = this.executeQuery(new ArrayList<String>(), sql);
		for (ManagedAPStatistics managedAPStatistics : listToRemove) {
			super.deleteById(managedAPStatistics.getId());
		}

	}

}
