/*
 * Reads and deletes monthly wireless error-packet records held as JSON documents in the
 * DView8_WirelessErrorPkts_Month table, building on the inherited Postgres persistence base. Each
 * query method fills a map of field/operator pairs to values, hands it to SqlConditionBuilder for
 * a WHERE clause and positional parameters, and then either passes both to the inherited
 * executeQuery or, in the top-N methods, runs the statement itself and copies summed columns into
 * fresh model objects. Date bounds travel as formatted strings. Each call creates its own
 * SimpleDateFormat and builder, so no state is shared between calls.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsMonthPersistence;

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

/**
 * Registered as a Spring component; the base class is typed with the monthly model and a String
 * id.
 */
@Component
public class WirelessErrorPacketsMonthPostgresDB extends DViewPersistencePostgresDB<WirelessErrorPacketsMonth, String>
		implements WirelessErrorPacketsMonthPersistence {

	/**
	 * Passes endDate unchanged to the inherited createTime-based delete.
	 */
	@Override
	public void removeByDate(Date endDate) {
		super.deleteByCreateTime(endDate);
	}

	@Override
	public List<WirelessErrorPacketsMonth> selectErrorPacketsByDeviceIdAndTime(String deviceId, Date startDate, Date endDate) {

		// The pattern gives a four-digit year, milliseconds and an offset such as +09:00, or Z at
		// zero offset, in the JVM's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		String sql = null;
		Object[] params = null;

		// Keys are String[] pairs of field name and operator, and arrays hash by identity, so the
		// map's iteration order need not follow the order of the put calls.
		Map<String[], Object> conditions = new HashMap<>();

		// A null deviceId adds no device filter, so every device matches; a null startDate or
		// endDate likewise leaves that end of the range open.
		if (deviceId != null) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}

		if (startDate != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
		}
		if (endDate != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		String whereClause = sqlConditionBuilder.getWhereClause();
		params = sqlConditionBuilder.getParameters();

		// Ordering on the createTime text puts the oldest first, because same-offset strings in
		// this fixed format sort in time order.
		sql = " SELECT document FROM DView8_WirelessErrorPkts_Month " + whereClause + " ORDER BY document ->> 'createTime' ASC ";

		// An empty column list goes to executeQuery here, whereas the multi-device variant
		// forwards the caller's columns.
		List<String> selectColumns = new ArrayList<>();

		return executeQuery(selectColumns, sql, params);
	}

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		Map<String[], Object> conditions = new HashMap<>();

		// The IN condition is added even for a null or empty list, unlike the multi-device select,
		// which drops it when empty.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder sqlConditionBuilder2 = new SqlConditionBuilder();
		sqlConditionBuilder2.addConditions(conditions);

		// Returns whatever count the inherited deleteByCondition reports.
		long removedWirelessErrorResults = super.deleteByCondition(sqlConditionBuilder2.getWhereClause(), sqlConditionBuilder2.getParameters());
		return removedWirelessErrorResults;
	}

	@Override
	public void removeMigrationData() {

		// ~* is PostgreSQL's case-insensitive regex match, so ids that start with 000000- and end
		// with -000000 are selected in any letter case.
		String sql = " SELECT document FROM DView8_WirelessErrorPkts_Month  WHERE document->> 'deviceId' ~* '^000000-.*?-000000$'";

		List<WirelessErrorPacketsMonth> wirelessErrorResultList = executeQuery(new ArrayList<>(), sql);

		// Matches are deleted one at a time by id, so n matches cost one select plus n deleteById
		// calls.
		for (WirelessErrorPacketsMonth result : wirelessErrorResultList) {
			super.deleteById(result.getId());
		}

	}

	@Override
	public List<WirelessErrorPacketsMonth> selectErrorPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startDate, Date endDate,
			String... selectColumns) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		String sql = null;
		Object[] params = null;

		Map<String[], Object> conditions = new HashMap<>();

		// If Utils.isEmpty reports the list empty, no device filter is added and every device
		// within the time bounds is returned.
		if (!Utils.isEmpty(deviceIds)) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}

		if (startDate != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
		}
		if (endDate != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		String whereClause = sqlConditionBuilder.getWhereClause();
		params = sqlConditionBuilder.getParameters();

		sql = " SELECT document FROM DView8_WirelessErrorPkts_Month " + whereClause + " ORDER BY document ->> 'createTime' ASC ";

		List<String> preSelectColumns = new ArrayList<>();
		// The varargs are copied in order; passing no columns gives the same empty list as the
		// single-device variant.
		for (String str : selectColumns) {
			preSelectColumns.add(str);
		}

		return executeQuery(preSelectColumns, sql, params);
	}

	@Override
	public List<WirelessErrorPacketsMonth> queryTxTopN(List<String> deviceIds, Integer taken, Boolean isDesc, Date startDate, Date endDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		String sql = null;
		Object[] params = null;

		Map<String[], Object> conditions = new HashMap<>();
		// deviceId is mandatory
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		if (startDate != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
		}
		if (endDate != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		String whereClause = sqlConditionBuilder.getWhereClause();
		params = sqlConditionBuilder.getParameters();
		// isDesc is unboxed here, so a null value throws NullPointerException before any SQL runs.
		String descString = "DESC";
		if (!isDesc)
			descString = "ASC";

		// Per device, both counters are cast from JSON text to DECIMAL and summed, then devices
		// are ranked by the transmitted total. Example: device A with tx 3 and 5 sums to 8, device
		// B with tx 10 sums to 10; with DESC and taken 1 only B is returned. A null taken becomes
		// LIMIT null, which PostgreSQL treats as no limit.
		sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum ,SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum ,document ->> 'deviceId' deviceId  FROM DView8_WirelessErrorPkts_Month "
				+ whereClause + " GROUP BY document ->> 'deviceId'  ORDER BY transmittedDiffSum " + descString + " LIMIT " + taken;

		List<WirelessErrorPacketsMonth> wirelessErrorPacketsMonthList = new ArrayList<>();
		// Try-with-resources closes the statement and then the connection; the ResultSet closes
		// with its statement.
		try (
				Connection con = this.getPostgresConnectionObj().getConn();
				PreparedStatement preparedStatement = con.prepareStatement(sql);
			) {

			// Parameters are bound 1-based in the order the builder produced them, matching the
			// placeholders in its WHERE clause.
			for (int i = 0; i < params.length; i++) {
				preparedStatement.setObject(i + 1, params[i]);
			}
			ResultSet rset = preparedStatement.executeQuery();
			while (rset.next()) {
				WirelessErrorPacketsMonth result = new WirelessErrorPacketsMonth();
				// Only deviceId and the two sums are filled in; getDouble reads a SQL NULL sum as
				// 0.0.
				result.setDeviceId(rset.getString("deviceId"));
				result.setReceivedDiffSum(rset.getDouble("receivedDiffSum"));
				result.setTransmittedDiffSum(rset.getDouble("transmittedDiffSum"));
				wirelessErrorPacketsMonthList.add(result);
			}
		} catch (SQLException e) {

			// On SQLException the trace is printed and the rows collected so far are returned, so
			// a failure can look like an empty or partial result.
			e.printStackTrace();
		}

		return wirelessErrorPacketsMonthList;
	}

	/**
	 * Same as queryTxTopN except that devices are ranked by the received total.
	 */
	@Override
	public List<WirelessErrorPacketsMonth> queryRxTopN(List<String> deviceIds, Integer taken, Boolean isDesc, Date startDate, Date endDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		String sql = null;
		Object[] params = null;

		Map<String[], Object> conditions = new HashMap<>();

		// deviceId is mandatory
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		if (startDate != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
		}
		if (endDate != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		String whereClause = sqlConditionBuilder.getWhereClause();
		params = sqlConditionBuilder.getParameters();
		String descString = "DESC";
		if (!isDesc)
			descString = "ASC";

		// The ordering here is receivedDiffSum, which is the only difference from the transmit
		// query.
		sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum ,SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum ,document ->> 'deviceId' deviceId  FROM DView8_WirelessErrorPkts_Month "
				+ whereClause + " GROUP BY document ->> 'deviceId'  ORDER BY receivedDiffSum " + descString + " LIMIT " + taken;

		List<WirelessErrorPacketsMonth> resultWirelessErrorPacketsMonthList = new ArrayList<>();
		try (
				Connection con = this.getPostgresConnectionObj().getConn();
				PreparedStatement preparedStatement = con.prepareStatement(sql);
		) {
			for (int i = 0; i < params.length; i++) {
				preparedStatement.setObject(i + 1, params[i]);
			}
			ResultSet rset = preparedStatement.executeQuery();
			while (rset.next()) {

				WirelessErrorPacketsMonth result = new WirelessErrorPacketsMonth();
				result.setDeviceId(rset.getString("deviceId"));
				result.setReceivedDiffSum(rset.getDouble("receivedDiffSum"));
				result.setTransmittedDiffSum(rset.getDouble("transmittedDiffSum"));
				resultWirelessErrorPacketsMonthList.add(result);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultWirelessErrorPacketsMonthList;
	}

}
