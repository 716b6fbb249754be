/*
 * Manages day-level custom monitor data in DView8_CustomMonitorData_Day, whose rows are picked out
 * by the device id and category id inside a JSON document. Queries and deletes build their filters
 * with SqlConditionBuilder and pass the resulting where clause and parameters to base-class
 * helpers, while the grouping query reads named result columns over a raw JDBC connection. Empty
 * or missing inputs return 0 or null early, before any SQL runs.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.CustomMonitorDataDayPersistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class CustomMonitorDataDayPostgresDB extends DViewPersistencePostgresDB<CustomMonitorDataDay, String>
		implements CustomMonitorDataDayPersistence {

	@Override
	public void removeByDate(Date date) {
		// Age-based cleanup is handed entirely to the base class's createTime delete.
		super.deleteByCreateTime(date);
	}

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		// An empty or null list returns 0 without touching the database.
		if (Utils.isEmpty(deviceIds)) {
			return 0;
		}

		Map<Object[], Object> mapCondition = new HashMap<>();
		mapCondition.put(new String[] { "deviceId", "in" }, deviceIds);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(mapCondition);
		return super.deleteByCondition(builder.getWhereClause(), builder.getParameters());

	}

	@Override
	public long deleteByCategoryAndDevId(List<CustomMonitorDataDay> cmds) {
		long affectedAmound = 0;
		if (Utils.isEmpty(cmds)) {
			return affectedAmound;
		}

		// Each entry costs one delete statement, and entries missing either id are skipped
		// silently. The total is the sum of the per-entry counts; for example, three entries that
		// delete 2, 0 and 5 rows give 7.
		for (CustomMonitorDataDay customMonitorData : cmds) {
			String deviceId = customMonitorData.getDeviceId();
			String categoryId = customMonitorData.getCategoryId();
			if (!Utils.isEmpty(deviceId) && !Utils.isEmpty(categoryId)) {
				Map<Object[], Object> conditionMap = new HashMap<>();
				conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);
				conditionMap.put(new String[] { "categoryId", "equal" }, categoryId);
				SqlConditionBuilder builder = new SqlConditionBuilder();
				builder.addConditions(conditionMap);
				affectedAmound += super.deleteByCondition(builder.getWhereClause(), builder.getParameters());
			}
		}

		return affectedAmound;
	}

	@Override
	public List<CustomMonitorDataDay> groupByDevAndCategoryId() {
		List<CustomMonitorDataDay> result = new ArrayList<>();
		// Produces one row per distinct deviceId and categoryId pair, ordered by deviceId
		// descending. The returned objects carry only those two ids, with no value or stored
		// document.
		String sql = " SELECT  document->>\'deviceId\' deviceId , document->>\'categoryId\' categoryId "
				+ " FROM DView8_CustomMonitorData_Day "
				+ "  GROUP BY deviceId ,categoryId ORDER BY deviceId DESC ";
		
		// The connection, statement and result set all close when the block ends. An SQLException
		// is printed and the rows read so far are returned, so callers get a short or empty list
		// instead of an exception.
		try (	Connection con = super.getPostgresConnectionObj().getConn();
				Statement sta = con.createStatement();
				ResultSet rs = sta.executeQuery(sql)) {

			while (rs.next()) {
				CustomMonitorDataDay customMonitorDataDay = new CustomMonitorDataDay();
				customMonitorDataDay.setDeviceId(rs.getString("deviceId"));
				customMonitorDataDay.setCategoryId(rs.getString("categoryId"));
				result.add(customMonitorDataDay);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public List<CustomMonitorDataDay> queryByDevOrCategoryId(String deviceId, String categoryId) {
		// Returns null, not an empty list, when both ids are empty. Otherwise only the non-empty
		// ids become conditions, so passing just a categoryId returns that category's rows for
		// every device.
		if (Utils.isEmpty(deviceId) && Utils.isEmpty(categoryId)) {
			return null;
		}

		Map<Object[], Object> conditionMap = new HashMap<>();
		if (!Utils.isEmpty(deviceId)) {
			conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);
		}

		if (!Utils.isEmpty(categoryId)) {
			conditionMap.put(new String[] { "categoryId", "equal" }, categoryId);
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		String sql = " SELECT document FROM DView8_CustomMonitorData_Day " + whereClause;
		return super.executeQuery(new ArrayList<>(), sql, parameters);
	}

	@Override
	public CustomMonitorDataDay queryByDevAndCategoryId(String deviceId, String categoryId) {
		// Both ids are required. When no row matches, null is returned.
		if (Utils.isEmpty(deviceId) || Utils.isEmpty(categoryId)) {
			return null;
		}

		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);
		conditionMap.put(new String[] { "categoryId", "equal" }, categoryId);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();

		String sql = " SELECT document FROM DView8_CustomMonitorData_Day " + whereClause;

		List<CustomMonitorDataDay> result = super.executeQuery(new ArrayList<>(), sql, parameters);
		// If several rows match, only the first one returned by the query is kept.
		return Utils.isEmpty(result) ? null : result.get(0);
	}

	@Override
	public long deleteByCategoryIdsOrDate(List<String> categoryIds, Date time) {

		// With neither filter given the method returns 0, so at least one condition always reaches
		// the delete.
		if (Utils.isEmpty(categoryIds) && null == time) {
			return 0;
		}
		// The cutoff is written as text with a date, a 'T', a time with milliseconds and a zone
		// offset (such as +hh:mm or Z), then tested against createTime with the "less" operator.
		// When both filters are present they go into one delete statement.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<Object[], Object> conditionMap = new HashMap<>();
		long affectedAmound = 0;
		if (!Utils.isEmpty(categoryIds)) {
			conditionMap.put(new String[] { "categoryId", "in" }, categoryIds);
		}

		if (null != time) {
			conditionMap.put(new String[] { "createTime", "less" }, sdf.format(time));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		affectedAmound += super.deleteByCondition(builder.getWhereClause(), builder.getParameters());

		return affectedAmound;
	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		// Same as deleteByDeviceIds, but the count of deleted rows is discarded.
		this.deleteByDeviceIds(deviceIds);

	}

}
