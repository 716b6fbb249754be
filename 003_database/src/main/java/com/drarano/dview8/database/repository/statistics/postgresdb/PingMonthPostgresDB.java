/*
 * Stores and queries monthly ping statistics kept as JSON documents in the DView8_Ping_Month
 * table. Each query method turns its arguments into a map of field/operator keys and lets
 * SqlConditionBuilder render a WHERE clause with positional parameters. The SQL then goes either
 * to the inherited executeQuery for whole documents or over a JDBC connection when it returns
 * per-device aggregates. Aggregate rows are copied column by column into new PingMonth or
 * PingQuarter objects. Batch insert and deletes by date or ID go straight to the base class.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.drarano.dview8.common.model.monitor.PingMonth;
import com.drarano.dview8.common.model.monitor.PingQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PingMonthPersistence;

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
public class PingMonthPostgresDB extends DViewPersistencePostgresDB<PingMonth, String> implements PingMonthPersistence {

	@Override
	public void insertBatch(List<PingMonth> recordList) {
		super.batchInsert(recordList);
	}

	@Override
	public void removeByDate(Date date) {
		super.deleteByCreateTime(date);
	}

	/**
	 * Averages each device's responseTimeAvg over the window and returns up to topN devices,
	 * lowest first when desc is false, otherwise highest first. Rows with an average of 0 are left
	 * out so they do not pull a device's mean down.
	 */
	@Override
	public List<PingMonth> selectResponseTimeTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime,
			Date endTime) {
		// Time bounds are passed as ISO-8601 text with milliseconds and a zone offset, not as Date
		// objects.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		// Each key is a new String[], and arrays hash by identity, so two conditions on the same
		// field and operator never replace one another.
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if (startTime != null)
			conditions.put(new String[] { "createTime", "greaterEqual" }, simpleDateFormat.format(startTime));
		if (endTime != null)
			conditions.put(new String[] { "createTime", "lessEqual" }, simpleDateFormat.format(endTime));
		if (!Utils.isEmpty(deviceIds))
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		conditions.put(new String[] { "responseTimeAvg", "greater" }, 0);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String where = builder.getWhereClause();
		Object[] params = builder.getParameters();

		// Grouping by deviceId gives one row per device, and the alias responseTimeAvg is the
		// column that ORDER BY sorts on.
		String innerSql = " SELECT AVG(CAST(document ->> 'responseTimeAvg' AS DECIMAL)) responseTimeAvg, document ->> 'deviceId' deviceId ";

		// A desc of TRUE or null takes the DESC branch. topN is concatenated rather than bound, so
		// a null topN yields LIMIT null, which PostgreSQL treats as no limit.
		String fromWhereOrder = " FROM DView8_Ping_Month " + where
				+ " GROUP BY document ->> 'deviceId' " + " ORDER BY responseTimeAvg "
				+ (Boolean.FALSE.equals(desc) ? "ASC" : "DESC") + " LIMIT " + topN;
		String sql = innerSql + fromWhereOrder;

		List<PingMonth> result = new ArrayList<>();
		try (Connection conn = this.getPostgresConnectionObj().getConn();
				PreparedStatement stmt = conn.prepareStatement(sql);) {
			// JDBC parameters are 1-based, so params[0] binds to the first placeholder; params
			// must be in the same order as the placeholders in where.
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			ResultSet resultSet = stmt.executeQuery();
			PingMonth record = null;
			// Only deviceId and the averaged response time are set; the other PingMonth fields
			// keep their defaults.
			while (resultSet.next()) {
				record = new PingMonth();
				record.setDeviceId(resultSet.getString("deviceId"));
				record.setResponseTimeAvg(resultSet.getLong("responseTimeAvg"));
				result.add(record);
			}
		} catch (SQLException e) {
			// On a SQL error the trace is printed and the rows read so far, possibly none, are
			// returned instead of an exception.
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		// Removes the rows in a single deleteByCondition call, unlike the quarter repository,
		// which loads the rows and deletes them one by one.
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		this.deleteByCondition(builder.getWhereClause(), builder.getParameters());
	}

	@Override
	public List<PingMonth> selectResponseTimeByDevice(String deviceId, Date startTime, Date endTime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		// A null argument adds no condition, so a null deviceId returns every device's rows in the
		// window.
		Map<String[], Object> conditions = new HashMap<String[], Object>();

		if (startTime != null)
			conditions.put(new String[] { "createTime", "greaterEqual" }, simpleDateFormat.format(startTime));
		if (endTime != null)
			conditions.put(new String[] { "createTime", "lessEqual" }, simpleDateFormat.format(endTime));
		if (deviceId != null)
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String where = builder.getWhereClause();
		Object[] params = builder.getParameters();

		String sql = " SELECT document FROM DView8_Ping_Month " + where;

		return this.executeQuery(new ArrayList<String>(), sql, params);
	}

	@Override
	public List<PingMonth> queryResponseTime(List<String> deviceIds, Date startTime, Date endTime, String... feathers) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if (!Utils.isEmpty(deviceIds)) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		// 加入当次探测响应时间不为0的限制条件
		conditions.put(new String[] { "responseTimeAvg", "greater" }, 0);
		if (startTime != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, simpleDateFormat.format(startTime));
		}
		if (endTime != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, simpleDateFormat.format(endTime));
		} else {
			// With no end time, the current moment becomes the upper bound, so rows whose
			// createTime is later than now are left out.
			conditions.put(new String[] { "createTime", "lessEqual" }, simpleDateFormat.format(new Date()));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String where = builder.getWhereClause();
		Object[] params = builder.getParameters();

		// The varargs field names are copied into the list passed to executeQuery; calling with
		// none gives an empty list.
		List<String> targetFields = new ArrayList<>();
		for (String field : feathers) {
			targetFields.add(field);
		}
		String sql = " SELECT document FROM DView8_Ping_Month " + where + " ORDER BY document ->> 'createTime'";
		return executeQuery(targetFields, sql, params);
	}

	@Override
	public void removeMigrationData() {
		// ~* matches case-insensitively: deviceIds that begin with 000000- and end with -000000,
		// whatever lies between.
		List<PingMonth> records = this.executeQuery(new ArrayList<String>(),
				" SELECT document FROM DView8_Ping_Month " + " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
		// Each match is deleted by its pingId in a separate call, so there is one delete per
		// matching row.
		for (PingMonth record : records) {
			this.deleteById(record.getPingId());
		}
	}

	@Override
	public List<PingQuarter> selectPingQuarterByDeviceIdsAndCreateTime(List<String> deviceIds, Date startTime,
			Date endTime) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		Map<String[], Object> conditions = new HashMap<String[], Object>();

		// Unlike the other selects here, the deviceId filter is added even when deviceIds is null
		// or empty.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		if (startTime != null)
			conditions.put(new String[] { "createTime", "greaterEqual" }, simpleDateFormat.format(startTime));
		if (endTime != null)
			conditions.put(new String[] { "createTime", "lessEqual" }, simpleDateFormat.format(endTime));

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String where = builder.getWhereClause();
		Object[] params = builder.getParameters();
		// Rolls months up per device into the largest max, the smallest min, the plain mean of the
		// monthly averages and the summed counts. The mean is unweighted: months with averages 10
		// and 30 give 20 even if their pingCount values are 1 and 3. Rows with a zero average are
		// not filtered out here.
		String innerSql = " SELECT MAX(CAST(document ->> 'responseTimeMax' AS DECIMAL)) AS responseTimeMax,"
				+ " MIN(CAST(document ->> 'responseTimeMin' AS DECIMAL)) AS responseTimeMin,"
				+ " AVG(CAST(document ->> 'responseTimeAvg' AS DECIMAL)) AS responseTimeAvg,"
				+ " SUM(CAST(document ->> 'pingCount' AS DECIMAL)) AS pingCount,"
				+ " SUM(CAST(document ->> 'onlineCount' AS DECIMAL)) AS onlineCount,"
				+ " document ->> 'deviceId' deviceId ";

		String fromWhereOrder = " FROM DView8_Ping_Month " + where + " GROUP BY document ->> 'deviceId' ";
		String sql = innerSql + fromWhereOrder;

		List<PingQuarter> result = new ArrayList<>();

		try (Connection conn = this.getPostgresConnectionObj().getConn();
				PreparedStatement stmt = conn.prepareStatement(sql);) {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			ResultSet resultSet = stmt.executeQuery();
			PingQuarter pingQuarter = null;
			while (resultSet.next()) {
				pingQuarter = new PingQuarter();
				// The DECIMAL aggregates are read with getLong and getInt to fit the PingQuarter
				// fields.
				pingQuarter.setResponseTimeMax(resultSet.getLong("responseTimeMax"));
				pingQuarter.setResponseTimeMin(resultSet.getLong("responseTimeMin"));
				pingQuarter.setResponseTimeAvg(resultSet.getLong("responseTimeAvg"));
				pingQuarter.setPingCount(resultSet.getInt("pingCount"));
				pingQuarter.setOnlineCount(resultSet.getInt("onlineCount"));
				pingQuarter.setDeviceId(resultSet.getString("deviceId"));
				result.add(pingQuarter);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

}
