/*
 * Keeps ManagedAPRadioStatus documents in the DView8_ManagedAP_Radio_Status table. It selects them
 * by switchId, apId and channel with conditions built by SqlConditionBuilder, deletes them by a
 * switchId list or a switchId pattern, and updates them by id. The inherited persistence methods
 * run the SQL.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.ManagedAPRadioStatusPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ManagedAPRadioStatusPostrgresDB extends DViewPersistencePostgresDB<ManagedAPRadioStatus, String> implements ManagedAPRadioStatusPersistence {

	@Override
	public List<ManagedAPRadioStatus> selectBySwitchIdAndApId(String switchId, String apId) {
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		// A null switchId or apId adds no condition for that field.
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

		String sql = " SELECT document FROM DView8_ManagedAP_Radio_Status " + whereSql;
		
		List<String> listFields = new ArrayList<String>();
		return this.executeQuery(listFields, sql, whereParameters);
	}

	@Override
	public long deleteByDeviceIds(List<String> switchIds) {
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		// The list is matched against switchId, and the rows are removed by one deleteByCondition
		// call, whose result is returned.
		conditionMap.put(new String[] { "switchId", "in" }, switchIds);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		return deleteByCondition(builder.getWhereClause(), builder.getParameters());
		
	}

	@Override
	public ManagedAPRadioStatus updateById(String id, ManagedAPRadioStatus bean) {
		return super.updateById(id, super.bean2Map(bean));
	}

	@Override
	public void removeMigrationData() {
		// ~* matches the switchId text, ignoring case, against values that start with 000000- and
		// end with -000000. The matching rows are read first and then each is deleted by id.
		String sql = " SELECT document FROM DView8_ManagedAP_Radio_Status "
				+ " WHERE document ->> 'switchId' ~* '^000000-.*?-000000$'";
		List<ManagedAPRadioStatus> listToRemove = this.executeQuery(new ArrayList<String>(), sql);
		for (ManagedAPRadioStatus managedAPRadioStatus : listToRemove) {
			super.deleteById(managedAPRadioStatus.getId());
		}

	}

	@Override
	public ManagedAPRadioStatus queryByApId(String apId, Integer channel, String... fields) {
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		// channel is checked against null while apId goes through Utils.isEmpty, so an empty apId
		// string is also dropped as a filter. With neither given, the map stays empty.
		if (channel != null) {
			conditionMap.put(new String[] { "channel", "equal" }, channel);
		}
		if (!Utils.isEmpty(apId)) {
			conditionMap.put(new String[] { "apId", "equal" }, apId);
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		String whereSql = builder.getWhereClause();
		Object[] whereParameters = builder.getParameters();

		// The requested field names are passed on to executeQuery.
		List<String> listFields = new ArrayList<String>();
		for (String field : fields) {
			listFields.add(field);
		}

		String sql = " SELECT document FROM DView8_ManagedAP_Radio_Status " + whereSql;
		List<ManagedAPRadioStatus> list = this.executeQuery(listFields, sql, whereParameters);
		// No row gives null. With several matches only the first is returned; for example, an apId
		// with two rows on different channels and no channel given returns one of them, and
		// without ORDER BY which one is not fixed.
		if (list.size() == 0) {
			return null;
		}
		return list.get(0);
	}

}
