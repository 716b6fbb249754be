/*
 * Manages ClusterInfo documents in the DView8_Cluster table. It looks them up by deviceId or by
 * the document key clusterMatser, and deletes them by a device id list or by a deviceId pattern.
 * Queries are either written by hand with the jsonb ? operator, escaped as ?? for the JDBC driver,
 * or built from {field, operator} maps through SqlConditionBuilder. They then run through the
 * inherited executeQuery, deleteByCondition, deleteById and updateById.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.ClusterInfo;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.ClusterInfoPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ClusterInfoPostgresDB extends DViewPersistencePostgresDB<ClusterInfo, String>
		implements ClusterInfoPersistence {

	@Override
	public ClusterInfo selectByDeviceId(String deviceId) {

		String sql = " SELECT document FROM DView8_Cluster ";

		// A null deviceId leaves out the WHERE clause, so the first row of the whole table is
		// returned. The executeQuery call must then be made without the argument so the parameter
		// count matches the SQL.
		if (deviceId != null) {
			sql += "WHERE document-> 'deviceId' ?? ?";
		}

		List<ClusterInfo> listFromDb = deviceId != null ? this.executeQuery(new ArrayList<String>(), sql, deviceId)
				: this.executeQuery(new ArrayList<String>(), sql);
		// No rows give null; otherwise only the first row is kept.
		if (listFromDb.size() == 0) {
			return null;
		}
		return listFromDb.get(0);
	}

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		// The rows are removed in one deleteByCondition call, whose result is the returned count.
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		return deleteByCondition(builder.getWhereClause(), builder.getParameters());

	}

	@Override
	public ClusterInfo updateById(String id, ClusterInfo clusterData) {
		return super.updateById(id, super.bean2Map(clusterData));
	}

	@Override
	public List<ClusterInfo> selectByClusterMaster(String clusterMaster) {
		String sql = " SELECT document FROM DView8_Cluster ";

		// A null clusterMaster returns every row in the table.
		if (clusterMaster != null) {
			sql += "WHERE document-> 'clusterMatser' ?? ? ";
			return this.executeQuery(new ArrayList<String>(), sql, clusterMaster.replace("\'", "\'\'"));
		} else {
			return this.executeQuery(new ArrayList<String>(), sql);

		}
	}

	@Override
	public void removeMigrationData() {

		// ~* is a case-insensitive regular-expression match on the text of deviceId. A row is
		// chosen when that text starts with 000000- and ends with -000000, with anything in
		// between.
		String sql = " SELECT document FROM DView8_Cluster "
				+ "  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
		List<ClusterInfo> listToRemove = this.executeQuery(new ArrayList<String>(), sql);
		// Each matched row is deleted separately by its id.
		for (ClusterInfo clusterInfo : listToRemove) {
			super.deleteById(clusterInfo.getId());
		}

	}

	@Override
	public List<ClusterInfo> queryByClusterMaster(String clusterMaster, String... fields) {
		String sql = " SELECT document FROM DView8_Cluster ";

		// As in selectByClusterMaster, a null value drops the filter and every row is returned.
		if (clusterMaster != null) {
			sql += "WHERE document-> 'clusterMatser' ?? ? ";
		}
		List<String> listFields = new ArrayList<String>();
		for (String f : fields) {
			listFields.add(f);
		}
		return clusterMaster != null ? this.executeQuery(new ArrayList<String>(), sql, clusterMaster)
				: this.executeQuery(new ArrayList<String>(), sql);
	}

	@Override
	public ClusterInfo queryByDeviceId(String deviceId, String... fields) {
		String sql = " SELECT document FROM DView8_Cluster "
				+ " WHERE document-> 'deviceId' ?? ?";
		List<String> listFields = new ArrayList<String>();
		for (String f : fields) {
			listFields.add(f);
		}

		// Zero rows give null, and otherwise the first row is returned. The WHERE clause stays
		// even for a null deviceId, and comparing with SQL NULL matches no rows, so a null
		// deviceId gives null.
		List<ClusterInfo> listFromDb = this.executeQuery(new ArrayList<String>(), sql, deviceId);
		if (listFromDb.size() == 0) {
			return null;
		}
		return listFromDb.get(0);
	}

	@Override
	public List<ClusterInfo> queryByDeviceIds(List<String> deviceIds, String... fields) {
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		String whereSql = builder.getWhereClause();
		Object[] whereParameters = builder.getParameters();
		
		String sql = " SELECT document FROM DView8_Cluster " + whereSql;
		
		List<String> listFields = new ArrayList<String>();
		for (String field : fields) {
			listFields.add(field);
		}
		
		return this.executeQuery(listFields, sql, whereParameters);
		
	}

	@Override
	public List<ClusterInfo> queryByClusterMasters(List<String> clusterMasters, String[] fields) {
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		// The clusterMatser key is matched against each listed master with an in condition, and
		// the given fields go to executeQuery.
		conditionMap.put(new String[] { "clusterMatser", "in" }, clusterMasters);
		
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		String whereSql = builder.getWhereClause();
		Object[] whereParameters = builder.getParameters();
		
		String sql = " SELECT document FROM DView8_Cluster " + whereSql;
		
		List<String> listFields = new ArrayList<String>();
		for (String field : fields) {
			listFields.add(field);
		}
		
		return this.executeQuery(listFields, sql, whereParameters);
	}

}
