/*
 * Reads and deletes daily flash utilization records stored as JSON documents in
 * DView8_FlashUtili_Day. Each query builds a condition map from its optional device and createTime
 * arguments and passes it to SqlConditionBuilder for the WHERE clause and parameters. Plain
 * selects let the inherited executeQuery map whole documents. Grouped selects run their own JDBC
 * statements, averaging avgValue per device (and unit) per exact createTime string into
 * FlashUtiliDay objects.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.FlashUtiliDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.FlashUtiliDayPersistence;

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
public class FlashUtiliDayPostgresDB extends DViewPersistencePostgresDB<FlashUtiliDay, String> implements FlashUtiliDayPersistence {

	@Override
	public void removeByDate(Date date) {
		// Removes by createTime through the inherited helper; devices are not considered.
		super.deleteByCreateTime(date);
	}

	@Override
	public List<FlashUtiliDay> selectFlashByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		// A fresh formatter per call, because SimpleDateFormat is not thread-safe; the same
		// pattern formats the bounds and parses createTime back.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<>();
		// A null check only, so an empty deviceId still filters, whereas the grouped query skips
		// it.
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

		// The order is by the createTime text that ->> returns, which follows time order only for
		// values written in one pattern and offset.
		String sql = " SELECT document FROM DView8_FlashUtili_Day " + where + " ORDER BY document ->> 'createTime' ASC ";

		return this.executeQuery(new ArrayList<String>(), sql, parameters);
	}

	@Override
	public List<FlashUtiliDay> selectFlashGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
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

		// Groups by device, unit and the exact createTime string, so three rows for one unit at
		// one time with avgValue 2, 4 and 6 yield a single row with avgValue 4.
		String groupBy = "SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) AS avgValue,  " + "document->>'deviceId' deviceId, " + " document->>'unitId' unitId, " + " document->>'createTime' createTime " + " FROM DView8_FlashUtili_Day "
				+ where + " GROUP BY document->>'deviceId', document->>'unitId', document->>'createTime' " + " ORDER BY createTime ASC ";

		List<FlashUtiliDay> lstResult = new ArrayList<FlashUtiliDay>();

		try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(groupBy);) {

			// Parameters are bound from index 1 in the order getParameters returns them.
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}

			ResultSet resultSet = statement.executeQuery();

			while (resultSet.next()) {
				FlashUtiliDay day = new FlashUtiliDay();
				day.setDeviceId(resultSet.getString("deviceId"));

				// An SQL NULL unitId reads as 0 through getLong.
				day.setUnitId(resultSet.getLong("unitId"));
				// A createTime string that fails to parse throws ParseException and stops reading
				// further rows.
				day.setCreateTime(sdf.parse((resultSet.getString("createTime"))));
				day.setAvgValue(resultSet.getDouble("avgValue"));

				lstResult.add(day);
			}
		} catch (SQLException | ParseException e) {
			// Errors are printed and swallowed; the method returns the rows gathered so far,
			// possibly none.
			e.printStackTrace();
		}

		return lstResult;
	}

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		final Map<String[], Object> conditions = new HashMap<>();
		// The device list is added unconditionally, so null or empty input still reaches the
		// builder.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(conditions);
		return deleteByCondition(sqlBuilder.getWhereClause(), sqlBuilder.getParameters());
	}

	@Override
	public List<FlashUtiliDay> queryDayMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer limit) {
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

		// Unlike the weekly fan top-N, this sorts by the averaged value descending, so the limit
		// keeps the highest device/time averages; the limit is concatenated into the SQL rather
		// than bound.
		String groupBy = "SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) AS avgValue,  " +
				"document->>'deviceId' deviceId, " +
				" document->>'createTime' createTime " +
				" FROM DView8_FlashUtili_Day " + where +
				" GROUP BY document->>'deviceId', document->>'createTime' " +
				" ORDER BY avgValue DESC " +
				" LIMIT " + limit;

		List<FlashUtiliDay> lstResult = new ArrayList<FlashUtiliDay>();

		try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(groupBy);) {

			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}

			ResultSet resultSet = statement.executeQuery();

			while (resultSet.next()) {
				FlashUtiliDay day = new FlashUtiliDay();
				day.setDeviceId(resultSet.getString("deviceId"));
				// No unitId is selected here, so it is left unset on these results.
				day.setAvgValue(resultSet.getDouble("avgValue"));
				day.setCreateTime(sdf.parse((resultSet.getString("createTime"))));

				lstResult.add(day);
			}
		} catch (SQLException | ParseException e) {
			e.printStackTrace();
		}

		return lstResult;
	}
}
