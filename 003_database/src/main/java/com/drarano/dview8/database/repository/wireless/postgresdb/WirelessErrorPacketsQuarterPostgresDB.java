/*
 * Reads and deletes quarterly wireless error-packet records stored as JSON documents in
 * DView8_WirelessErrorPkts_Quarter, on top of the inherited Postgres persistence base. Filters are
 * collected as field/operator pairs, turned by SqlConditionBuilder into a WHERE clause with
 * positional parameters, and then either run through the inherited executeQuery or, for the top-N
 * rankings, executed directly with summed columns mapped into new model objects. Date bounds are
 * formatted to strings with milliseconds and zone offset. No state is kept between calls, and each
 * method builds its own formatter and builder.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessErrorPacketsQuarterPersistence;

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
 * Spring component whose base class is typed with the quarterly model and a String id.
 */
@Component
public class WirelessErrorPacketsQuarterPostgresDB extends DViewPersistencePostgresDB<WirelessErrorPacketsQuarter, String>
		implements
			WirelessErrorPacketsQuarterPersistence {

	/**
	 * Passes endDate unchanged to the inherited createTime-based delete.
	 */
	@Override
	public void removeByDate(Date endDate) {
		super.deleteByCreateTime(endDate);
	}

	@Override
	public List<WirelessErrorPacketsQuarter> selectErrorPacketsByDeviceIdAndTime(String deviceId, Date startDate, Date endDate) {

		// This format yields a four-digit year, milliseconds and an offset such as +09:00, or Z at
		// zero offset, using the JVM's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		String sql = null;
		Object[] params = null;

		// The String[] keys hash by identity, so iteration order is not the order of the put
		// calls.
		Map<String[], Object> conditions = new HashMap<>();

		// Each null argument skips its filter: no deviceId means all devices, and a missing date
		// leaves that side of the range open.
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

		// Sorting on the createTime text returns rows oldest first when all stored offsets agree.
		sql = " SELECT document FROM DView8_WirelessErrorPkts_Quarter " + whereClause + " ORDER BY document ->> 'createTime' ASC ";

		List<String> selectColumns = new ArrayList<>();

		return executeQuery(selectColumns, sql, params);
	}

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		Map<String[], Object> conditions = new HashMap<>();

		// The IN condition is always added, even for a null or empty list.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder sqlConditionBuilder2 = new SqlConditionBuilder();
		sqlConditionBuilder2.addConditions(conditions);

		long removedWirelessErrorResults = super.deleteByCondition(sqlConditionBuilder2.getWhereClause(), sqlConditionBuilder2.getParameters());
		return removedWirelessErrorResults;
	}

	@Override
	public void removeMigrationData() {

		// ~* matches case-insensitively, so deviceIds that begin with 000000- and end with -000000
		// in any letter case are selected.
		String sql = " SELECT document FROM DView8_WirelessErrorPkts_Quarter  WHERE document->> 'deviceId' ~* '^000000-.*?-000000$'";

		List<WirelessErrorPacketsQuarter> wirelessErrorResultList = executeQuery(new ArrayList<>(), sql);

		// Each match is removed by its own deleteById call after the select completes.
		for (WirelessErrorPacketsQuarter result : wirelessErrorResultList) {
			super.deleteById(result.getId());
		}

	}

	@Override
	public List<WirelessErrorPacketsQuarter> selectErrorPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startDate, Date endDate,
			String... selectColumns) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		String sql = null;
		Object[] params = null;

		Map<String[], Object> conditions = new HashMap<>();

		// An empty list, as judged by Utils.isEmpty, drops the device filter so all devices in the
		// time range are returned.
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

		// Unlike the monthly table's version and the single-device query, this has no ORDER BY, so
		// row order is whatever PostgreSQL returns.
		sql = " SELECT document FROM DView8_WirelessErrorPkts_Quarter " + whereClause;

		List<String> preSelectColumns = new ArrayList<>();
		// The varargs are copied in order; with none given, executeQuery receives an empty column
		// list.
		for (String str : selectColumns) {
			preSelectColumns.add(str);
		}

		return executeQuery(preSelectColumns, sql, params);
	}

	@Override
	public List<WirelessErrorPacketsQuarter> queryTxTopN(List<String> deviceIds, Integer taken, Boolean isDesc, Date startDate, Date endDate) {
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
		// A null isDesc throws NullPointerException when unboxed by the negation below.
		String descString = "DESC";
		if (!isDesc)
			descString = "ASC";

		// Sums both counters per device after casting the JSON text to DECIMAL, then ranks by the
		// transmitted total. Example: device A rows with tx 2 and 4 total 6 and device B totals 9,
		// so ASC with taken 2 returns A then B. LIMIT null means no limit in PostgreSQL.
		sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum ,SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum ,document ->> 'deviceId' deviceId  FROM DView8_WirelessErrorPkts_Quarter "
				+ whereClause + " GROUP BY document ->> 'deviceId'  ORDER BY transmittedDiffSum " + descString + " LIMIT " + taken;

		List<WirelessErrorPacketsQuarter> wirelessErrorPacketsQuarterList = new ArrayList<>();
		// The connection and statement are closed by try-with-resources, which also closes the
		// statement's ResultSet.
		try (
				Connection con = this.getPostgresConnectionObj().getConn();
				PreparedStatement preparedStatement = con.prepareStatement(sql);
			) {

			// Placeholders are filled 1-based in the builder's parameter order.
			for (int i = 0; i < params.length; i++) {
				preparedStatement.setObject(i + 1, params[i]);
			}
			ResultSet rset = preparedStatement.executeQuery();
			while (rset.next()) {
				WirelessErrorPacketsQuarter result = new WirelessErrorPacketsQuarter();
				// Only deviceId and the two totals are set; a SQL NULL sum reads as 0.0 through
				// getDouble.
				result.setDeviceId(rset.getString("deviceId"));
				result.setReceivedDiffSum(rset.getDouble("receivedDiffSum"));
				result.setTransmittedDiffSum(rset.getDouble("transmittedDiffSum"));
				wirelessErrorPacketsQuarterList.add(result);
			}
		} catch (SQLException e) {
			// After printing the trace, the method returns whatever rows were gathered, so callers
			// cannot tell a failure from no data.
			e.printStackTrace();
		}

		return wirelessErrorPacketsQuarterList;
	}

	/**
	 * Mirrors queryTxTopN but ranks devices by the received total.
	 */
	@Override
	public List<WirelessErrorPacketsQuarter> queryRxTopN(List<String> deviceIds, Integer taken, Boolean isDesc, Date startDate, Date endDate) {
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

		// Ordering by receivedDiffSum is the only change from the transmit query.
		sql = " SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum ,SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum ,document ->> 'deviceId' deviceId  FROM DView8_WirelessErrorPkts_Quarter "
				+ whereClause + " GROUP BY document ->> 'deviceId'  ORDER BY receivedDiffSum " + descString + " LIMIT " + taken;

		List<WirelessErrorPacketsQuarter> wirelessErrorPacketsQuarterList = new ArrayList<>();
		try (
				Connection con = this.getPostgresConnectionObj().getConn();
				PreparedStatement preparedStatement = con.prepareStatement(sql);
			) {

			for (int i = 0; i < params.length; i++) {
				preparedStatement.setObject(i + 1, params[i]);
			}
			ResultSet rset = preparedStatement.executeQuery();
			while (rset.next()) {

				WirelessErrorPacketsQuarter result = new WirelessErrorPacketsQuarter();
				result.setDeviceId(rset.getString("deviceId"));
				result.setReceivedDiffSum(rset.getDouble("receivedDiffSum"));
				result.setTransmittedDiffSum(rset.getDouble("transmittedDiffSum"));
				wirelessErrorPacketsQuarterList.add(result);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return wirelessErrorPacketsQuarterList;
	}

}
