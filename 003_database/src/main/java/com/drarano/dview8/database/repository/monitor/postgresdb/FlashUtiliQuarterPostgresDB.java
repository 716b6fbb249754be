/*
 * Reads and deletes quarter-level flash utilisation records kept as JSON documents in
 * DView8_FlashUtili_Quarter. Every query method follows the same path. Optional device and time
 * filters go into a condition map, SqlConditionBuilder turns that map into a WHERE fragment plus
 * positional parameters, and the SQL is built around that fragment. Plain document reads go
 * through the inherited executeQuery. The two aggregate queries open their own connection and map
 * each result row by hand into a FlashUtiliQuarter, filling only the fields the query selects.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.FlashUtiliQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.FlashUtiliQuarterPersistence;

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

/**
 * Spring registers this as a bean. The id type is String. Persistence helpers such as
 * executeQuery, deleteByCondition and deleteByCreateTime come from the parent class.
 */
@Component
public class FlashUtiliQuarterPostgresDB extends DViewPersistencePostgresDB<FlashUtiliQuarter, String>
		implements FlashUtiliQuarterPersistence {

	@Override
	public void removeByDate(Date date) {
		// The matching rule for the date is defined by the inherited deleteByCreateTime, not here.
		super.deleteByCreateTime(date);
	}

	@Override
	public List<FlashUtiliQuarter> selectFlashByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
		// not thread-safe, while this bean is shared. The pattern writes milliseconds and a zone
		// offset such as +08:00, so both bounds are sent as text in that form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		// Each key is a fresh {field, operator} array and the value is the operand. Because arrays
		// use identity hashing, two entries for createTime (greaterEqual and lessEqual) never
		// overwrite each other.
		Map<String[], Object> conditions = new HashMap<>();
		// Only a null deviceId skips the device filter. An empty string is still added as an
		// equality condition.
		if (deviceId != null) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		if (startTime != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if (endTime != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		// The builder returns the WHERE fragment and its parameters as a matched pair, so they
		// must come from the same builder instance.
		conditionBuilder.addConditions(conditions);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// document ->> 'createTime' yields text, so rows are ordered by the stored timestamp
		// string.
		String sql = " SELECT document FROM DView8_FlashUtili_Quarter " + whereClause
				+ " ORDER BY document ->> 'createTime' ASC ";

		// The empty key list is passed to executeQuery as its first argument, and the query
		// returns whole documents.
		List<FlashUtiliQuarter> flashUtiliQuarters = executeQuery(new ArrayList<String>(), sql, parameters);

		return flashUtiliQuarters;
	}

	@Override
	public List<FlashUtiliQuarter> selectFlashGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		Map<String[], Object> conditions = new HashMap<>();
		// Unlike selectFlashByDeviceIdAndTime, this skips the device filter whenever Utils.isEmpty
		// reports deviceId as empty.
		if (!Utils.isEmpty(deviceId)) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		if (startTime != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if (endTime != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// Documents sharing the same deviceId, unitId and createTime collapse into one row, with
		// avgValue averaged across them. For example, two such documents holding 40 and 60 give
		// one row with 50. The rows are returned oldest first by createTime.
		String sql = "SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) AS avgValue, " + " document->>'deviceId' deviceId, "
				+ " document->>'unitId' unitId, " + " document->>'createTime' createTime " + " FROM DView8_FlashUtili_Quarter "
				+ whereClause + " GROUP BY document->>'deviceId', "
				+ "document->>'unitId', " + "document->>'createTime' " + " ORDER BY createTime ASC ";

		List<FlashUtiliQuarter> flashUtiliQuarters = new ArrayList<FlashUtiliQuarter>();
		// The nested try/catch/finally blocks close the statement and then the connection. If the
		// body failed, any error from close is attached to the original as suppressed, so the
		// first failure is the one that propagates.
		try {
			Connection con = getPostgresConnectionObj().getConn();
			Throwable connectionError = null;
			try {

				PreparedStatement pstmt = con.prepareStatement(sql);
				Throwable statementError = null;
				try {
					// JDBC parameter indexes start at 1, so parameters[0] binds to the first
					// placeholder.
					for (int i = 0; i < parameters.length; i++) {
						pstmt.setObject(i + 1, parameters[i]);
					}
					ResultSet rs = pstmt.executeQuery();
					while (rs.next()) {
						FlashUtiliQuarter flashUtiliQuarter = new FlashUtiliQuarter();
						flashUtiliQuarter.setDeviceId(rs.getString("deviceId"));
						// The unitId text is read as a long. Per JDBC, a SQL NULL becomes 0 here,
						// and the same applies to avgValue in getDouble.
						flashUtiliQuarter.setUnitId(rs.getLong("unitId"));
						// createTime comes back as text and is parsed with the same pattern that
						// was used to format the bounds.
						flashUtiliQuarter.setCreateTime(sdf.parse(rs.getString("createTime")));
						flashUtiliQuarter.setAvgValue(rs.getDouble("avgValue"));
						flashUtiliQuarters.add(flashUtiliQuarter);
					}
				} catch (Throwable t) {
					statementError = t;
					throw t;
				} finally {
					if (pstmt != null)
						if (statementError != null)
							try {
								pstmt.close();
							} catch (Throwable closeError) {
								statementError.addSuppressed(closeError);
							}
						else
							pstmt.close();
				}
			} catch (Throwable t) {
				connectionError = t;
				throw t;
			} finally {
				if (con != null)
					if (connectionError != null)
						try {
							con.close();
						} catch (Throwable closeError) {
							connectionError.addSuppressed(closeError);
						}
					else
						con.close();
			}
		} catch (SQLException | ParseException e) {
			e.printStackTrace();
		}

		return flashUtiliQuarters;
	}

	@Override
	public long deleteByDeviceIds(final List<String> deviceIds) {

		Map<String[], Object> conditions = new HashMap<>();
		// The whole list is one operand of the "in" condition. Nothing here checks for an empty or
		// null list.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);

		// Returns whatever deleteByCondition reports for the built WHERE fragment.
		return this.deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
	}

	@Override
	public List<FlashUtiliQuarter> queryQuarterMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,
			Integer number) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		Map<String[], Object> conditionMap = new HashMap<>();
		// Devices are filtered only when the list is non-empty per Utils.isEmpty. Otherwise all
		// devices are ranked.
		if (!Utils.isEmpty(deviceIds)) {
			conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		if (startTime != null) {
			conditionMap.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if (endTime != null) {
			conditionMap.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// Grouping is by device and createTime only, so values for all units of a device at one
		// time are averaged together. Rows are sorted by that average, highest first, and cut to
		// number rows. With number = 3, the result is at most three (device, time) pairs, and one
		// device may appear more than once at different times.
		String sql = "SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) AS avgValue, "
				+ " document->>'deviceId' deviceId, " + " document->>'createTime' createTime " + " FROM DView8_FlashUtili_Quarter "
				+ whereClause + " GROUP BY document->>'deviceId', "
				+ "document->>'createTime' " + " ORDER BY avgValue DESC " + " LIMIT " + number;

		List<FlashUtiliQuarter> flashUtiliQuarters = new ArrayList<FlashUtiliQuarter>();
		try {
			Connection con = getPostgresConnectionObj().getConn();
			Throwable connectionError = null;
			try {

				PreparedStatement pstmt = con.prepareStatement(sql);
				Throwable statementError = null;
				try {
					for (int i = 0; i < parameters.length; i++) {
						pstmt.setObject(i + 1, parameters[i]);
					}
					ResultSet rs = pstmt.executeQuery();
					// unitId is not selected by this query, so it is never set on these results.
					while (rs.next()) {
						FlashUtiliQuarter flashUtiliQuarter = new FlashUtiliQuarter();
						flashUtiliQuarter.setDeviceId(rs.getString("deviceId"));
						flashUtiliQuarter.setAvgValue(rs.getDouble("avgValue"));
						flashUtiliQuarter.setCreateTime(sdf.parse(rs.getString("createTime")));
						flashUtiliQuarters.add(flashUtiliQuarter);
					}
				} catch (Throwable t) {
					statementError = t;
					throw t;
				} finally {
					if (pstmt != null)
						if (statementError != null)
							try {
								pstmt.close();
							} catch (Throwable closeError) {
								statementError.addSuppressed(closeError);
							}
						else
							pstmt.close();
				}
			} catch (Throwable t) {
				connectionError = t;
				throw t;
			} finally {
				if (con != null)
					if (connectionError != null)
						try {
							con.close();
						} catch (Throwable closeError) {
							connectionError.addSuppressed(closeError);
						}
					else
						con.close();
			}
		} catch (SQLException | ParseException e) {
			e.printStackTrace();
		}

		return flashUtiliQuarters;
	}
}
