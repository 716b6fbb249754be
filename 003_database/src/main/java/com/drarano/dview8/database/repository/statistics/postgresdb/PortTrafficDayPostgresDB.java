/*
 * Stores and queries daily per-port traffic records for devices as JSON documents in the
 * DView8_PortTraffic_Day table, inheriting generic insert, delete and update operations from
 * DViewPersistencePostgresDB. Most methods put filter triples of field, operator and value into a
 * map, let SqlConditionBuilder turn them into a WHERE clause with bound parameters, then run the
 * SQL through the inherited executeQuery or deleteByCondition. Timestamps are formatted as strings
 * before they are compared with the document's createTime field. The aggregate and top-N queries
 * open their own JDBC connection and map each result row into a PortTrafficDay themselves.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.monitor.PortTrafficDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PortTrafficDayPersistence;
import com.google.gson.Gson;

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
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class PortTrafficDayPostgresDB extends DViewPersistencePostgresDB<PortTrafficDay, String>
		implements PortTrafficDayPersistence {

	@Override
	public void removeByDateAndDeviceIds(Date date, List<String> deviceIdList) {
		if (date == null || Utils.isEmpty(deviceIdList)) {
			return;
		}
		// The pattern gives an ISO-8601 timestamp with milliseconds and a zone offset, in the
		// JVM's default time zone, so it can be compared with the createTime value stored in the
		// document.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] { "deviceId", "in" }, deviceIdList);
		if (date != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(date));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String condition = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		deleteByCondition(condition, parameters);
	}

	@Override
	public void removeByDate(Date date) {
		// Delegates to the inherited deleteByCreateTime, which applies the date cutoff.
		deleteByCreateTime(date);
	}

	@Override
	public List<PortTrafficDay> selectPortDertail(String devId, int ifindex, Date startTime, Date endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if(!Utils.isEmpty(devId)) {
			conditions.put(new String[] { "deviceId", "equal" }, devId);
		}
		if(ifindex > 0) {
			conditions.put(new String[] { "ifIndex", "equal" }, ifindex);
		}
		if(startTime != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if(endTime != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String condition = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT document FROM ").append("DView8_PortTraffic_Day ");
		// ->> yields text, so the rows are sorted by the formatted createTime string rather than
		// by a timestamp value.
		sql.append(condition).append(" ORDER BY document ->> 'createTime' ASC");
		List<String> columns = new ArrayList<>();
		return executeQuery(columns, sql.toString(), parameters);
	}

	@Override
	public List<PortTrafficDay> selectPortDertail(String devId, List<Integer> ifindexList, Date startTime,
			Date endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if(!Utils.isEmpty(devId)) {
			conditions.put(new String[] { "deviceId", "in" }, devId);
		}
		if(!Utils.isEmpty(ifindexList)) {
			conditions.put(new String[] { "ifIndex", "in" }, ifindexList);
		}
		if(startTime != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if(endTime != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String condition = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT document FROM ").append("DView8_PortTraffic_Day ");
		sql.append(condition).append(" ORDER BY document ->> 'createTime' ASC");
		List<String> columns = new ArrayList<>();
		return executeQuery(columns, sql.toString(), parameters);
	}

	@Override
	public void deleteByDeviceIds(List<String> deviceIdList) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] { "deviceId", "in" }, deviceIdList);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String condition = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		deleteByCondition(condition, parameters);
	}

	@Override
	public void addDevicePortTrafficDays(List<PortTrafficDay> list) {
		// Inserts the whole list in one inherited batch call.
		super.batchInsert(list);
	}

	@Override
	public void removeMigrationData() {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT document FROM ").append("DView8_PortTraffic_Day");
		sql.append(" ").append(" WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");

		List<PortTrafficDay> PortTrafficDays = executeQuery(new ArrayList<>(), sql.toString());
		for (PortTrafficDay item : PortTrafficDays) {
			super.deleteById(item.getTrafficId());
		}
	}

	@Override
	public List<PortTrafficDay> queryPortTraffic(List<String> deviceIdList, Date startTime, Date endTime,
			String... columns) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] { "deviceId", "in" }, deviceIdList);
		if (startTime != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if (endTime != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String condition = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		// columns[0] is the device id column; only columns[1] and columns[2] are summed
		String sumColumns;
		// The SUM placeholders come before the WHERE placeholders in the SQL text, so the field
		// names are added first and the builder's parameters follow. Changing this order would
		// bind values to the wrong placeholders.
		List<Object> queryParameters = new ArrayList<>();
		if (columns.length >= 3) {
			sumColumns = " SUM(CAST(document ->> ? AS DECIMAL)) AS " + quoteIdentifier(columns[1])
					+ ",SUM(CAST(document ->> ? AS DECIMAL)) AS " + quoteIdentifier(columns[2]);
			queryParameters.add(columns[1]);
			queryParameters.add(columns[2]);
		} else {
			if (columns.length < 2) {
				return new ArrayList<>();
			}
			sumColumns = " SUM(CAST(document ->> ? AS DECIMAL)) AS " + quoteIdentifier(columns[1]);
			queryParameters.add(columns[1]);
		}
		for (Object parameter : parameters) {
			queryParameters.add(parameter);
		}
		StringBuilder sql = new StringBuilder();
		// The first selected column is deviceId, so result column 1 is stored under columns[0] and
		// the sums follow under columns[1] and columns[2].
		sql.append("SELECT document ->> 'deviceId' deviceId,").append(sumColumns);
		sql.append(" FROM ").append("DView8_PortTraffic_Day ");
		sql.append(condition).append("GROUP BY document ->> 'deviceId' ");
		List<PortTrafficDay> result = new ArrayList<>();
		try (Connection conn = getPostgresConnectionObj().getConn();
				PreparedStatement pstmt = conn.prepareStatement(sql.toString())) {
			for (int i = 0; i < queryParameters.size(); i++) {
				pstmt.setObject(i + 1, queryParameters.get(i));
			}
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				JSONObject jsonObject = new JSONObject();
				// Result columns are read by position: for columns
				// {"deviceId","ifInOctetsSum","ifOutOctetsSum"}, column 1 is stored under
				// "deviceId", column 2 under "ifInOctetsSum" and column 3 under "ifOutOctetsSum".
				for (int i=0; i<columns.length; i++) {
					jsonObject.put(columns[i], rs.getString(i+1));
				}
				// Each grouped row is one device, so the device id is also stored as trafficId.
				jsonObject.put("trafficId", rs.getString("deviceId"));

				// The values are collected as strings in a fastjson object, and Gson then converts
				// that JSON text into a PortTrafficDay.
				result.add(new Gson().fromJson(jsonObject.toString(), PortTrafficDay.class));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void updatePortErrorPackage(String deviceId, Integer ifIndex, Date date, double ifInErrorsSum,
			double ifOutErrorsSum) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		conditions.put(new String[] { "ifIndex", "equal" }, ifIndex);
		if (date != null) {
			conditions.put(new String[] { "createTime", "equal" }, sdf.format(date));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String condition = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT document FROM ").append("DView8_PortTraffic_Day ").append(condition);
		List<PortTrafficDay> documents = executeQuery(new ArrayList<>(), sql.toString(), parameters);
		if (documents.size() == 0) {
			return;
		}
		Map<String, Object> updateFields = new HashMap<>();
		updateFields.put("ifInErrorsSum", ifInErrorsSum);
		updateFields.put("ifOutErrorsSum", ifOutErrorsSum);
		// Only the two listed fields are passed to the inherited updateById; the rest of the
		// stored document is handed over unchanged.
		super.updateById(documents.get(0).getTrafficId(), updateFields);
	}

	@Override
	public List<PortTrafficDay> queryPortTrafficByDevIdAdnPort(String deviceId, Integer ifIndex, Date startTime,
			Date endTime, String... columns) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		List<String> columnNames = new ArrayList<String>();
		for (String column : columns) {
			columnNames.add(column);
		}
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if(!Utils.isEmpty(deviceId)) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		if(ifIndex != null) {
			conditions.put(new String[] { "ifIndex", "equal" }, ifIndex);
		}
		if(startTime != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if(endTime != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String condition = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT document FROM ").append("DView8_PortTraffic_Day ");
		sql.append(condition);
		return executeQuery(columnNames, sql.toString(), parameters);
	}

	@Override
	public List<PortTrafficDay> queryPortTraffic(Map<String, List<String>> deviceIdPorts, Date startTime, Date endTime,
			String... columns) {
		List<String> columnNames = new ArrayList<String>();
		for (String column : columns) {
			columnNames.add(column);
		}
		String condition = "";
		if(!Utils.isEmpty(deviceIdPorts)) {
			Set<String> keySet = deviceIdPorts.keySet();
			for (String deviceId : keySet) {
				String ifIndexs = "";
				// Port numbers are compared as text, since ->> returns text and each value is
				// written inside quotes.
				List<String> IfIndexList = deviceIdPorts.get(deviceId);
				for (String ifIndex : IfIndexList) {
					// quotes are doubled so the values stay inside the SQL string literal
					ifIndexs += "," + "'" + ifIndex.toString().replace("'", "''") + "'";
				}
				// Each device adds "OR ( ... )". For {"d1": ["1","2"]} this gives OR ( document
				// ->> 'deviceId' = 'd1' AND document ->> 'ifIndex' IN ('1','2') ). substring(1)
				// drops the leading comma. An empty port list matches every port of the device.
				condition += "OR ( document ->> 'deviceId' = '" + deviceId.replace("'", "''") + "' " + (ifIndexs.isEmpty() ? "" : "AND document ->> 'ifIndex' IN (" + ifIndexs.substring(1) + ") ") + ")";
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		// Only the time bounds go through the builder; the device/port OR group built above is
		// appended after its WHERE clause with AND.
		Map<String[], Object> conditions = new HashMap<>();
		if (startTime != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if (endTime != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT document FROM ").append("DView8_PortTraffic_Day ");
		// substring(2) drops the leading "OR". An empty or null deviceIdPorts adds no port filter.
		sql.append(whereClause).append(condition.isEmpty() ? "" : "AND (" + condition.substring(2) + ")").append(" ORDER BY document ->> 'createTime'");
		return executeQuery(columnNames, sql.toString(), parameters);
	}

	@Override
	public List<PortTrafficDay> queryTxTopN(List<String> deviceId, Integer limit, Boolean desc, Date startTime,
			Date endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if (!Utils.isEmpty(deviceId)) {
			conditions.put(new String[] { "deviceId", "in" }, deviceId);
		}
		if (startTime != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if (endTime != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String condition = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		
		String dir = "DESC";
		// true sorts largest first and false smallest first. A null desc throws when it is
		// unboxed.
		if (!desc) {
			dir = "ASC";
		}
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT SUM(CAST(document ->> 'ifOutOctetsSum' AS DECIMAL)) AS ifOutOctetsSum,")
		.append(" SUM(CAST(document ->> 'ifInOctetsSum' AS DECIMAL)) AS ifInOctetsSum, document ->> 'deviceId' deviceId,")
		.append(" document ->> 'ifIndex' ifIndex ")
		.append(" FROM ").append("DView8_PortTraffic_Day ");
		sql.append(condition).append(" GROUP BY document ->> 'deviceId', document ->> 'ifIndex' ");
		// limit is appended as text; PostgreSQL treats LIMIT NULL like no limit at all, so a null
		// limit returns every group.
		sql.append(" ORDER BY ifOutOctetsSum ").append(dir).append(" LIMIT ").append(limit);
		List<PortTrafficDay> result = new ArrayList<>();
		try (Connection conn = getPostgresConnectionObj().getConn();
				PreparedStatement pstmt = conn.prepareStatement(sql.toString())) {
			for (int i = 0; i < parameters.length; i++) {
				pstmt.setObject(i + 1, parameters[i]);
			}
			ResultSet rs = pstmt.executeQuery();
			// Each row becomes a new PortTrafficDay that has only the device, port and two sums
			// filled in. A NULL ifIndex is read as 0 by getInt.
			while (rs.next()) {
				PortTrafficDay item = new PortTrafficDay();
				item.setDeviceId(rs.getString("deviceId"));
				item.setIfIndex(rs.getInt("ifIndex"));
				item.setIfOutOctetsSum(rs.getDouble("ifOutOctetsSum"));
				item.setIfInOctetsSum(rs.getDouble("ifInOctetsSum"));
				result.add(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public List<PortTrafficDay> queryRxTopN(List<String> deviceId, Integer limit, Boolean desc, Date startTime,
			Date endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if (!Utils.isEmpty(deviceId)) {
			conditions.put(new String[] { "deviceId", "in" }, deviceId);
		}
		if (startTime != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
		}
		if (endTime != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String condition = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT SUM(CAST(document ->> 'ifOutOctetsSum' AS DECIMAL)) AS ifOutOctetsSum,")
		.append(" SUM(CAST(document ->> 'ifInOctetsSum' AS DECIMAL)) AS ifInOctetsSum, document ->> 'deviceId' deviceId,")
		.append(" document ->> 'ifIndex' ifIndex ")
		.append(" FROM ").append("DView8_PortTraffic_Day ");
		// Sums are grouped per device and port and sorted by received octets; true sorts largest
		// first and false smallest first, and the limit caps the number of groups returned.
		sql.append(condition).append(" GROUP BY document ->> 'deviceId', document ->> 'ifIndex' ");
		// desc is unboxed here, so a null value throws before any query runs.
		sql.append(" ORDER BY ifInOctetsSum ").append(desc ? "DESC" : "ASC").append(" LIMIT ").append(limit);
		List<PortTrafficDay> result = new ArrayList<>();
		try (Connection conn = getPostgresConnectionObj().getConn();
				PreparedStatement pstmt = conn.prepareStatement(sql.toString())) {
			for (int i = 0; i < parameters.length; i++) {
				pstmt.setObject(i + 1, parameters[i]);
			}
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				PortTrafficDay item = new PortTrafficDay();
				item.setDeviceId(rs.getString("deviceId"));
				item.setIfIndex(rs.getInt("ifIndex"));
				item.setIfOutOctetsSum(rs.getDouble("ifOutOctetsSum"));
				item.setIfInOctetsSum(rs.getDouble("ifInOctetsSum"));
 
				result.add(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Wraps a name in double quotes and doubles any quote inside it, so a"b becomes "a""b". The
	 * alias then keeps its exact spelling and case, and the name cannot end the quoted identifier
	 * early.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

}
