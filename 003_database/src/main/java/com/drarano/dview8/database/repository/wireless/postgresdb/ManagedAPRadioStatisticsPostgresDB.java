/*
 * Reads, updates and deletes ManagedAPRadioStatistics documents in the
 * DView8_ManagedAP_Radio_Statistics table. It filters on switchId and apId either through
 * SqlConditionBuilder or with a hand-written regular-expression query, and leaves running the SQL
 * to the inherited persistence methods.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatistics;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.ManagedAPRadioStatisticsPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ManagedAPRadioStatisticsPostgresDB extends DViewPersistencePostgresDB<ManagedAPRadioStatistics, String> implements ManagedAPRadioStatisticsPersistence {

	@Override
	public List<ManagedAPRadioStatistics> selectBySwitchIdAndApId(String switchId, String apId) {
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		// A null id is left out of the conditions, so passing only switchId returns every row with
		// that switchId.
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

		String sql = "SELECT document FROM DView8_ManagedAP_Radio_Statistics " + whereSql;
		
		List<String> listFields = new ArrayList<String>();
		return this.executeQuery(listFields, sql, whereParameters);
	}

	@Override
	public long deleteByDeviceIds(List<String> switchIds) {
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		// The list is matched against the switchId key, and the rows go in one deleteByCondition
		// call whose result is returned.
		conditionMap.put(new String[] { "switchId", "in" }, switchIds);
		
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);
		return deleteByCondition(builder.getWhereClause(), builder.getParameters());
		
	}

	@Override
	public ManagedAPRadioStatistics updateById(String id, ManagedAPRadioStatistics bean) {
		return super.updateById(id, super.bean2Map(bean));
	}

	@Override
	public void removeMigrationData() {
		// Rows whose switchId text matches, ignoring case, a value that starts with 000000- and
		// ends with -000000 are loaded and then deleted one by one by id.
		String sql = " SELECT document FROM DView8_ManagedAP_Radio_Statistics "
				+ " WHERE document ->> 'switchId' ~* '^000000-.*?-000000$'";
		List<ManagedAPRadioStatistics> listToRemove = this.executeQuery(new ArrayList<String>(), sql);
		for (ManagedAPRadioStatistics managedAPRadioStatistics : listToRemove) {
			super.deleteById(managedAPRadioStatistics.getId());
		}

	}

}
