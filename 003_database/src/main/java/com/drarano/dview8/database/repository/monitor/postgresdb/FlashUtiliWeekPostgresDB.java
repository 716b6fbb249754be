/*
 * Reads and deletes week-level flash utilisation records stored as JSON documents in
 * DView8_FlashUtili_Week. Each query method gathers optional device and time filters into a
 * condition map, lets SqlConditionBuilder produce a WHERE fragment and ordered parameters, and
 * builds its SQL around that fragment. Whole-document reads use the inherited executeQuery. The
 * averaging queries manage their own connection and statement, and they copy selected columns into
 * new FlashUtiliWeek objects.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.FlashUtiliWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.FlashUtiliWeekPersistence;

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
public class FlashUtiliWeekPostgresDB extends DViewPersistencePostgresDB<FlashUtiliWeek, String>
		implements FlashUtiliWeekPersistence {

	@Override
	public void removeByDate(Date date) {
		// How the date is matched against records is decided by the inherited deleteByCreateTime.
		super.deleteByCreateTime(date);
	}

	@Override
	public List<FlashUtiliWeek> selectFlashByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		// A per-call formatter is used because SimpleDateFormat is not thread-safe and this bean
		// is a shared Spring singleton. Both time bounds are rendered as text with milliseconds
		// and a zone offset.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		// Keys are new {field, operator} arrays compared by identity, so the lower and upper
		// createTime bounds both survive in the map.
		Map<String[], Object> conditions = new HashMap<>();
		// A null deviceId means no device filter. Any other value, including an empty string,
		// becomes an equality condition.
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
		conditionBuilder.addConditions(conditions);

		// The fragment and the parameter array belong together; their order of placeholders and
		// values is fixed by the builder.
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// Ordering is by the text of createTime, as returned by the ->> operator.
		String sql = " SELECT document FROM DView8_FlashUtili_Week " + whereClause
				+ " ORDER BY document ->> 'createTime' ASC ";

		// Passing an empty key list to executeQuery, these rows are whole documents.
		List<FlashUtiliWeek> flashUtiliWeeks = executeQuery(new ArrayList<String>(), sql, parameters);

		return flashUtiliWeeks;
	}

	@Override
	public List<FlashUtiliWeek> selectFlashGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		Map<String[], Object> conditions = new HashMap<>();
		// Here a value that Utils.isEmpty treats as empty also drops the device filter.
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

		// One row is produced per distinct deviceId, unitId and createTime, with avgValue averaged
		// over the matching documents. For example, values 10, 20 and 30 for the same triple give
		// 20. The rows are ordered by createTime text, ascending.
		String sql = "SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) AS avgValue, " + " document->>'deviceId' deviceId, "
				+ " document->>'unitId' unitId, " + " document->>'createTime' createTime " + " FROM DView8_FlashUtili_Week "
				+ whereClause + " GROUP BY "
				+ "document->>'deviceId', " + "document->>'unitId', " + "document->>'createTime' " + " ORDER BY createTime ASC ";

		List<FlashUtiliWeek> responseList = new ArrayList<FlashUtiliWeek>();
		// The statement is closed before the connection. When the body has thrown, close errors
		// are added as suppressed to that throwable, which is then rethrown.
		try {
			Connection con = getPostgresConnectionObj().getConn();
			Throwable connectionError = null;
			try {

				PreparedStatement pstmt = con.prepareStatement(sql);
				Throwable statementError = null;
				try {
					// setObject uses 1-based indexes, so position i + 1 receives parameters[i].
					for (int i = 0; i < parameters.length; i++) {
						pstmt.setObject(i + 1, parameters[i]);
					}
					ResultSet rs = pstmt.executeQuery();
					while (rs.next()) {
						FlashUtiliWeek response = new FlashUtiliWeek();
						response.setDeviceId(rs.getString("deviceId"));
						// For a NULL unitId, JDBC's getLong returns 0, and getDouble does the same
						// for avgValue.
						response.setUnitId(rs.getLong("unitId"));
						// The createTime text is parsed back with the same pattern used for the
						// filter bounds.
						response.setCreateTime(sdf.parse(rs.getString("createTime")));
						response.setAvgValue(rs.getDouble("avgValue"));
						responseList.add(response);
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

		return responseList;
	}

	@Override
	public long deleteByDeviceIds(final List<String> deviceIds) {

		Map<String[], Object> conditions = new HashMap<>();
		// The list goes in as a single "in" operand, with no emptiness check before the delete.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);

		// The result is passed through unchanged from deleteByCondition.
		return this.deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
	}

	@Override
	public List<FlashUtiliWeek> queryWeekMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,
			Integer number) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		Map<String[], Object> conditionMap = new HashMap<>();
		// An empty or null device list, per Utils.isEmpty, leaves every device eligible for
		// ranking.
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

		// Averages are grouped per device and createTime, ignoring unitId, then ranked highest
		// first and limited to number rows. For instance, number = 10 yields at most ten (device,
		// time) pairs, possibly several for one device.
		String sql = "SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) AS avgValue, "
			+ " document->>'deviceId' deviceId, "
			+ " document->>'createTime' createTime " 
			+ " FROM DView8_FlashUtili_Week " + whereClause
			+ " GROUP BY " + "document->>'deviceId', "
			+ "document->>'createTime' "
			+ " ORDER BY avgValue DESC "
			+ " LIMIT " + number;

		List<FlashUtiliWeek> responseList = new ArrayList<FlashUtiliWeek>();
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
					while (rs.next()) {
						// Only deviceId, avgValue and createTime are filled; unitId stays at its
						// default.
						FlashUtiliWeek response = new FlashUtiliWeek();
						response.setDeviceId(rs.getString("deviceId"));
						response.setAvgValue(rs.getDouble("avgValue"));
						response.setCreateTime(sdf.parse(rs.getString("createTime")));
						responseList.add(response);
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

		return responseList;
	}

}
