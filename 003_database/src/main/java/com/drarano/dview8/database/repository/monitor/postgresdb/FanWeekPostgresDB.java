/*
 * Reads and deletes weekly fan records stored as JSON documents in the DView8_Fan_Week table,
 * filtered by device and a createTime window. Each query turns its optional arguments into a
 * condition map and hands it to SqlConditionBuilder, which supplies the WHERE clause and its
 * parameters. The query then either lets the inherited executeQuery map whole documents, or runs
 * its own grouped SQL over JDBC and fills FanWeek objects from the averaged columns. Time bounds
 * are formatted with the same pattern later used to parse createTime back, so stored values are
 * expected in that form.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.FanWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.FanWeekPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class FanWeekPostgresDB extends DViewPersistencePostgresDB<FanWeek, String> implements FanWeekPersistence {

	@Override
	public void removeByDate(Date date) {
		// Delegates to the inherited createTime delete, so no device filter applies.
		super.deleteByCreateTime(date);
	}

	@Override
	public List<FanWeek> selectFanByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		// SimpleDateFormat is not thread-safe, so each call builds its own instance instead of
		// sharing one across the singleton component.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<>();
		// Only null skips the device filter here, so an empty string still becomes a condition,
		// unlike the grouped query below.
		if (deviceId != null) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		if (startTime != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if (endTime != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}

		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(conditions);
		String where = sqlBuilder.getWhereClause();
		Object[] parameters = sqlBuilder.getParameters();

		// The ->> operator yields text, so rows are ordered by the createTime string; that matches
		// time order only while all values share this pattern and offset.
		String sql = " SELECT document FROM DView8_Fan_Week " + where + " ORDER BY document ->> 'createTime' ASC ";

		// An empty field list is passed to executeQuery.
		return this.executeQuery(new ArrayList<String>(), sql, parameters);
	}

	@Override
	public List<FanWeek> selectFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(deviceId)) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		if (startTime != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if (endTime != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}

		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(conditions);
		String where = sqlBuilder.getWhereClause();
		Object[] parameters = sqlBuilder.getParameters();

		// Grouping includes createTime, so AVG merges only rows sharing device, unit, fan and the
		// exact timestamp string; two such rows with avgSpeed 10 and 20 come back as one row with
		// avgSpeed 15.
		String groupBy = "SELECT AVG(CAST(document->>'avgSpeed' AS DECIMAL)) AS avgSpeed,  " + "document->>'deviceId' deviceId, " + " document->>'unitId' unitId, " + " document->>'fanId' fanId, " + " document->>'createTime' createTime " + " FROM DView8_Fan_Week "
				+ where + " GROUP BY document->>'deviceId', document->>'unitId', document->>'fanId', document->>'createTime' "
				+ " ORDER BY createTime ASC ";

		List<FanWeek> lstResult = new ArrayList<FanWeek>();

		try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(groupBy);) {

			// Values are bound in the order getParameters returns them, starting at index 1 as
			// JDBC requires.
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}

			ResultSet resultSet = statement.executeQuery();

			while (resultSet.next()) {
				FanWeek week = new FanWeek();
				week.setDeviceId(resultSet.getString("deviceId"));

				// getLong converts the text columns, and an SQL NULL unitId or fanId reads as 0.
				week.setUnitId(resultSet.getLong("unitId"));
				week.setFanId(resultSet.getLong("fanId"));
				week.setAvgSpeed(resultSet.getDouble("avgSpeed"));

				// A createTime that does not match the pattern throws ParseException, which ends
				// the loop early.
				week.setCreateTime(sdf.parse((resultSet.getString("createTime"))));

				lstResult.add(week);
			}
		} catch (SQLException | ParseException e) {
			// Both exception types are printed and swallowed, so the caller gets whatever rows
			// were read before the failure, possibly an empty list.
			e.printStackTrace();
		}

		return lstResult;
	}

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		final Map<String[], Object> conditions = new HashMap<>();
		// The list is added even when null or empty, unlike the query methods, which drop an empty
		// device filter.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(conditions);
		return deleteByCondition(sqlBuilder.getWhereClause(), sqlBuilder.getParameters());
	}

	@Override
	public List<FanWeek> queryFanByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... fields) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(deviceIds)) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		if (startTime != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if (endTime != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}

		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(conditions);
		String where = sqlBuilder.getWhereClause();
		Object[] parameters = sqlBuilder.getParameters();

		List<String> lstFields = new ArrayList<>();
		// The varargs field names are copied into a list for executeQuery; with no names it
		// receives an empty list, as in selectFanByDeviceIdAndTime.
		for (String field : fields) {
			lstFields.add(field);
		}

		String sql = " SELECT document FROM DView8_Fan_Week " + where + " ORDER BY document ->> 'createTime'";
		return this.executeQuery(lstFields, sql, parameters);
	}

	@Override
	public List<FanWeek> queryWeekMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(deviceIds)) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		if (startTime != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if (endTime != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}

		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(conditions);
		String where = sqlBuilder.getWhereClause();
		Object[] parameters = sqlBuilder.getParameters();

		// Groups by device and createTime only and sorts by createTime descending, so the limit
		// keeps the most recent groups rather than the highest speeds; the limit is appended to
		// the SQL as text, not bound as a parameter.
		String groupBy = "SELECT AVG(CAST(document->>'avgSpeed' AS DECIMAL)) AS avgSpeed,  " + "document->>'deviceId' deviceId, " +
				" document->>'createTime' createTime " +
				" FROM DView8_Fan_Week " + where +
				" GROUP BY document->>'deviceId', document->>'createTime' " +
				" ORDER BY createTime DESC " +
				" LIMIT " + limit;

		List<FanWeek> lstResult = new ArrayList<FanWeek>();

		try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(groupBy);) {

			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}

			ResultSet resultSet = statement.executeQuery();

			while (resultSet.next()) {
				FanWeek week = new FanWeek();
				// unitId and fanId are not selected by this query, so they stay unset on each
				// result.
				week.setDeviceId(resultSet.getString("deviceId"));
				week.setAvgSpeed(resultSet.getDouble("avgSpeed"));
				week.setCreateTime(sdf.parse((resultSet.getString("createTime"))));

				lstResult.add(week);
			}
		} catch (SQLException | ParseException e) {
			e.printStackTrace();
		}

		return lstResult;
	}
}
