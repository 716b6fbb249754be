/*
 * Stores and queries per-day ping statistics kept as JSON documents in the DView8_Ping_Day table.
 * Filtering methods put field/operator pairs into a condition map, let SqlConditionBuilder turn
 * them into a WHERE clause with its positional parameters, and append that clause to hand-built
 * SQL. Queries that return whole documents go through the inherited executeQuery or count.
 * Aggregate queries open their own connection and map named result columns into PingDay or
 * PingWeek objects. Date filters are formatted as ISO-8601 text with milliseconds and a zone
 * offset before they are bound.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.model.monitor.PingWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PingDayPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class PingDayPostgresDB extends DViewPersistencePostgresDB<PingDay, String> implements PingDayPersistence {

	@Override
	public void removeByDate(Date date) {
		// Deletion by date is left entirely to the inherited createTime delete.
		super.deleteByCreateTime(date);
	}

	@Override
	public void insertBatch(List<PingDay> pingDays) {
		super.batchInsert(pingDays);
	}

	@Override
	public List<PingDay> selectDevicePingStatusOneDayAfterDate(String deviceId, Date date) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe and this
		// component may be shared.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		// Keys are String arrays, which compare by identity, so each put adds a separate entry
		// even for the same field and operator; the builder reads the field name and operator from
		// each key.
		Map<String[], Object> conditionMap = new HashMap<>();
		if (date != null) {
			// Inclusive lower bound: rows created at or after the given instant, with no upper
			// bound.
			conditionMap.put(new String[] { "createTime", "greaterEqual" }, sdf.format(date));
		}
		// A null or empty device id adds no device filter, so rows for all devices after the date
		// are returned.
		if (!Utils.isEmpty(deviceId)) {
			conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditionMap);
		// The clause and the parameter array come from the same builder, so their placeholder
		// order matches even though HashMap iteration order is not fixed.
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();

		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(" SELECT document FROM DView8_Ping_Day ");
		queryBuilder.append(whereClause);

		String query = queryBuilder.toString();
		// No field list is passed, so the query selects only the document column.
		List<String> fields = new ArrayList<>();
		return executeQuery(fields, query, parameters);
	}

	@Override
	public List<PingDay> selectPingStatusOneDay(List<String> deviceIds, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditionMap = new HashMap<>();
		if (date != null) {
			// Equality on the formatted timestamp, so only rows whose createTime text matches this
			// exact instant are counted.
			conditionMap.put(new String[] { "createTime", "equal" }, sdf.format(date));
		}
		if (!Utils.isEmpty(deviceIds)) {
			conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditionMap);
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();

		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(" SELECT ");
		// JSON values are text, so they are cast to DECIMAL before summing; per device, pingCount
		// and onlineCount are totalled over the matching rows.
		queryBuilder.append("SUM(CAST(document ->> 'pingCount' AS DECIMAL)) pingCount");
		queryBuilder.append(", SUM(CAST(document ->> 'onlineCount' AS DECIMAL)) onlineCount");
		queryBuilder.append(", document ->> 'deviceId' deviceId ");
		queryBuilder.append(" FROM DView8_Ping_Day ");
		queryBuilder.append(whereClause);
		queryBuilder.append(" GROUP BY document ->> 'deviceId' ");
		String query = queryBuilder.toString();
		List<PingDay> pingDays = new ArrayList<>();
		// The connection and statement are closed by try-with-resources; the ResultSet is not
		// declared there, so it is released when its statement closes.
		try (Connection conn = getPostgresConnectionObj().getConn();
				PreparedStatement preparedStatement = conn.prepareStatement(query)) {
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameter indexes start at 1, hence i + 1.
				preparedStatement.setObject(i + 1, parameters[i]);
			}
			ResultSet resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				PingDay pingWeek = new PingDay();
				// The grouped device id is stored through setPingId here, while other methods use
				// setDeviceId.
				pingWeek.setPingId(resultSet.getString("deviceId"));
				pingWeek.setPingCount(resultSet.getInt("pingCount"));
				pingWeek.setOnlineCount(resultSet.getInt("onlineCount"));
				pingDays.add(pingWeek);
			}
		} catch (SQLException e) {
			// A SQL failure is only printed; the caller gets whatever rows were read before it,
			// possibly an empty list.
			e.printStackTrace();
		}
		return pingDays;
	}

	@Override
	public List<PingDay> selectResponseTimeTopN(List<String> deviceIds, Integer top, Boolean desc,
			Date startDate, Date endDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditionMap = new HashMap<>();
		if (!Utils.isEmpty(deviceIds)) {
			conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		// Days with no positive average response time are always excluded, so devices with only
		// zero averages never appear in the ranking.
		conditionMap.put(new String[] { "responseTimeAvg", "greater" }, 0);

		if (startDate != null) {
			conditionMap.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
		}
		if (endDate != null) {
			conditionMap.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditionMap);
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(" SELECT ");
		// Averages the daily averages per device, giving equal weight to each day regardless of
		// its ping count.
		queryBuilder.append("AVG(CAST(document ->> 'responseTimeAvg' AS DECIMAL)) AS responseTimeAvg");
		queryBuilder.append(", document ->> 'deviceId' deviceId ");
		queryBuilder.append(" FROM DView8_Ping_Day ");
		queryBuilder.append(whereClause);
		queryBuilder.append(" GROUP BY document ->> 'deviceId' ");
		// Only an explicit Boolean.FALSE gives ascending order; null or TRUE both sort descending,
		// so with desc null and top 5 the five slowest devices are returned.
		queryBuilder.append(" ORDER BY responseTimeAvg ").append(Boolean.FALSE.equals(desc) ? "ASC " : "DESC ");
		// top is appended as text rather than bound, so it is not part of the parameter array.
		queryBuilder.append(" LIMIT " + top);
		String query = queryBuilder.toString();
		List<PingDay> pingDays = new ArrayList<>();
		try (Connection conn = getPostgresConnectionObj().getConn();
				PreparedStatement preparedStatement = conn.prepareStatement(query)) {
			for (int i = 0; i < parameters.length; i++) {
				preparedStatement.setObject(i + 1, parameters[i]);
			}
			ResultSet resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				PingDay pingWeek = new PingDay();
				pingWeek.setDeviceId(resultSet.getString("deviceId"));
				// The decimal average is read back through getLong.
				pingWeek.setResponseTimeAvg(resultSet.getLong("responseTimeAvg"));
				pingDays.add(pingWeek);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return pingDays;
	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		Map<String[], Object> conditionMap = new HashMap<>();
		// The device list is added with no empty check, so what an empty or null list deletes
		// depends on how SqlConditionBuilder treats it.
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditionMap);
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();

		super.deleteByCondition(whereClause, parameters);
	}

	@Override
	public List<PingDay> selectResponseTimeByDevice(String deviceId, Date startDate, Date endDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditionMap = new HashMap<>();

		if (startDate != null) {
			// Lower bound is exclusive here, unlike the inclusive bound in the other range
			// queries; a row created exactly at startDate is left out, while one at endDate is
			// kept.
			conditionMap.put(new String[] { "createTime", "greater" }, sdf.format(startDate));
		}
		if (endDate != null) {
			conditionMap.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
		}
		// Only null skips the device filter here; an empty string is still bound as an equality
		// condition.
		if ((deviceId != null)) {
			conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditionMap);
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();

		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(" SELECT document");
		queryBuilder.append(" FROM DView8_Ping_Day ");
		queryBuilder.append(whereClause);

		String query = queryBuilder.toString();
		List<String> fields = new ArrayList<>();
		return executeQuery(fields, query, parameters);

	}

	@Override
	public long countResponseTimeByDevice(String deviceId, Date startDate, Date endDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditionMap = new HashMap<>();

		if (deviceId != null) {
			conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		// Only days with at least one online result are counted.
		conditionMap.put(new String[] { "onlineCount", "notEqual" }, 0);

		if (startDate != null) {
			// Same exclusive-start, inclusive-end window as selectResponseTimeByDevice, so the
			// count matches that query's rows except for the onlineCount filter.
			conditionMap.put(new String[] { "createTime", "greater" }, sdf.format(startDate));
		}
		if (endDate != null) {
			conditionMap.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditionMap);
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();

		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(" SELECT count(*)");
		queryBuilder.append(" FROM DView8_Ping_Day ");
		queryBuilder.append(whereClause);

		String query = queryBuilder.toString();
		return count(query, parameters);
	}

	@Override
	public List<PingDay> queryResponseTime(List<String> deviceIds, Date startTime, Date endTime, String... fields) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditionMap = new HashMap<>();
		if (!Utils.isEmpty(deviceIds)) {
			conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		conditionMap.put(new String[] { "responseTimeAvg", "greater" }, 0);

		if (startTime != null) {
			conditionMap.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if (endTime != null) {
			conditionMap.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		} else {
			// With no end time the window is closed at the current moment, so documents with a
			// createTime later than now are excluded.
			conditionMap.put(new String[] { "createTime", "lessEqual" }, sdf.format(new Date()));
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditionMap);
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		List<String> fieldList = new ArrayList<>();

		// The varargs field names are copied into a list for executeQuery.
		for (String s : fields) {
			fieldList.add(s);
		}

		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(" SELECT document");
		queryBuilder.append(" FROM DView8_Ping_Day ");
		queryBuilder.append(whereClause);
		// Ordering uses the createTime text; the fixed-width pattern means text order follows time
		// order only for values written with the same offset.
		queryBuilder.append(" ORDER BY document ->> 'createTime'");
		String query = queryBuilder.toString();
		return executeQuery(fieldList, query, parameters);
	}

	@Override
	public void removeMigrationData() {
		// The case-insensitive regex selects documents whose deviceId starts with "000000-" and
		// ends with "-000000"; the statement has no parameters.
		String query = " SELECT document FROM DView8_Ping_Day  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
		List<PingDay> pingDays = executeQuery(new ArrayList<>(), query);
		// Matching rows are deleted one at a time by their pingId, so a large match costs one
		// delete per row.
		for (PingDay pingDay : pingDays) {
			super.deleteById(pingDay.getPingId());
		}
	}

	@Override
	public List<PingWeek> selectPingWeekByDeviceIdsAndCreateTime(List<String> deviceIds, Date startTime, Date endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditionMap = new HashMap<>();
		// The device list is always added as a filter, even when null or empty.
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);
		if (startTime != null) {
			conditionMap.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if (endTime != null) {
			conditionMap.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditionMap);
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();

		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(" SELECT ");
		// Collapses the daily rows of each device into one PingWeek: highest maximum, lowest
		// minimum, mean of daily averages, and summed ping and online counts.
		queryBuilder.append("MAX(CAST(document ->> 'responseTimeMax' AS DECIMAL)) AS responseTimeMax");
		queryBuilder.append(", MIN(CAST(document ->> 'responseTimeMin' AS DECIMAL)) AS responseTimeMin");
		queryBuilder.append(", AVG(CAST(document ->> 'responseTimeAvg' AS DECIMAL)) AS responseTimeAvg");
		queryBuilder.append(", SUM(CAST(document ->> 'pingCount' AS DECIMAL)) AS pingCount");

		queryBuilder.append(", SUM(CAST(document ->> 'onlineCount' AS DECIMAL)) AS onlineCount");
		queryBuilder.append(", document ->> 'deviceId' deviceId ");
		queryBuilder.append(" FROM DView8_Ping_Day ");
		queryBuilder.append(whereClause);
		queryBuilder.append(" GROUP BY document ->> 'deviceId' ");
		String query = queryBuilder.toString();
		List<PingWeek> pingWeeks = new ArrayList<>();
		try (Connection conn = getPostgresConnectionObj().getConn();
				PreparedStatement preparedStatement = conn.prepareStatement(query)) {
			for (int i = 0; i < parameters.length; i++) {
				preparedStatement.setObject(i + 1, parameters[i]);
			}
			ResultSet resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				PingWeek pingWeek = new PingWeek();
				// Each aggregate is read by its column alias; MAX, MIN and AVG are decimals read
				// through getLong, the two SUMs through getInt.
				pingWeek.setResponseTimeMax(resultSet.getLong("responseTimeMax"));
				pingWeek.setResponseTimeMin(resultSet.getLong("responseTimeMin"));
				pingWeek.setResponseTimeAvg(resultSet.getLong("responseTimeAvg"));
				pingWeek.setPingCount(resultSet.getInt("pingCount"));
				pingWeek.setOnlineCount(resultSet.getInt("onlineCount"));
				pingWeek.setDeviceId(resultSet.getString("deviceId"));
				pingWeeks.add(pingWeek);
			}
		} catch (SQLException e) {
			// As in the other aggregate queries, an SQLException is printed and the partly filled
			// list is returned.
			e.printStackTrace();
		}
		return pingWeeks;

	}
}
