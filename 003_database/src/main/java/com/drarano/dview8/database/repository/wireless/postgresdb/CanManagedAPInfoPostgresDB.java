/*
 * Reads, updates and deletes CanManagedAPInfo documents in the DView8_CanManagedAPInfo table
 * through the inherited persistence methods, keyed on the document's deviceId.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.CanManagedAPInfo;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.CanManagedAPInfoPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class CanManagedAPInfoPostgresDB extends DViewPersistencePostgresDB<CanManagedAPInfo, String> implements CanManagedAPInfoPersistence {

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		// Every row whose deviceId is in the list is removed in one deleteByCondition call, and
		// its result is the returned count.
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);
		return deleteByCondition(builder.getWhereClause(), builder.getParameters());

	}

	@Override
	public List<CanManagedAPInfo> selectBySwitchId(String deviceId) {

		// The query filters on the document's deviceId key. ?? escapes the jsonb ? operator for
		// JDBC, which leaves one bound parameter.
		String sql = " SELECT document FROM DView8_CanManagedAPInfo "
				+ " WHERE document -> 'deviceId' ?? ? ";

		List<String> listFields = new ArrayList<String>();
		return this.executeQuery(listFields, sql, deviceId);
	}

	@Override
	public CanManagedAPInfo updateById(String id, CanManagedAPInfo managedAP) {
		// The bean becomes a field map written to the row with the given id.
		return super.updateById(id, super.bean2Map(managedAP));
	}

}
