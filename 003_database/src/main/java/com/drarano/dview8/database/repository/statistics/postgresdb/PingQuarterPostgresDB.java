/*
 * Stores and queries quarterly ping statistics kept as JSON documents in the DView8_Ping_Quarter
 * table. Query methods collect field/operator conditions and let SqlConditionBuilder render the
 * WHERE clause and its positional parameters. The SQL then goes either to the inherited
 * executeQuery for whole documents or over JDBC when it returns a per-device aggregate. Deletes by
 * device list or migration pattern first load the matching documents, then remove each one by its
 * pingId.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.drarano.dview8.common.model.monitor.PingQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PingQuarterPersistence;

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
public class PingQuarterPostgresDB extends DViewPersistencePostgresDB<PingQuarter, String> implements PingQuarterPersistence {
	
	
	@Override
	public void removeByDate(Date date) {
		super.deleteByCreateTime(date);
	}
	@Override
	public void insertBatch(List<PingQuarter> recordList) {
		super.batchInsert(recordList);
	}
	/**
	 * Returns up to topN devices ranked by mean responseTimeAvg, lowest first when desc is false,
	 * otherwise highest first. Rows with an
	 * average of 0 are excluded from the mean.
	 */
	@Override
	public List<PingQuarter> selectResponseTimeTopN(List<String> deviceIds, Integer topN, Boolean desc,
			Date startTime, Date endTime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		// Keys are new String[] arrays, which hash by identity, so conditions never overwrite each
		// other even on the same field.
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if (startTime != null)
			conditions.put(new String[] { "createTime", "greaterEqual" }, simpleDateFormat.format(startTime));
		if (endTime != null)
			conditions.put(new String[] { "createTime", "lessEqual" }, simpleDateFormat.format(endTime));
		if (!Utils.isEmpty(deviceIds))
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		
		// This filter applies whatever the other arguments are, so a device whose rows all average
		// 0 forms no group and is absent from the result.
		conditions.put(new String[] { "responseTimeAvg", "greater" }, 0);
		
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String where = builder.getWhereClause();
		Object[] params = builder.getParameters();
		String innerSql = " SELECT AVG(CAST(document ->> 'responseTimeAvg' AS DECIMAL)) responseTimeAvg, document ->> 'deviceId' deviceId ";
		// Only an explicit FALSE sorts ASC; TRUE or null sorts DESC. topN is appended as text, not
		// bound as a parameter.
		String fromWhereOrder = " FROM DView8_Ping_Quarter " + where + 
							    " GROUP BY document ->> 'deviceId' " + 
							    " ORDER BY responseTimeAvg " + (Boolean.FALSE.equals(desc) ? "ASC" : "DESC") + " LIMIT " + topN;
		String sql = innerSql + fromWhereOrder;
		
		List<PingQuarter> result = new ArrayList<>();
		try(Connection conn = this.getPostgresConnectionObj().getConn();
				PreparedStatement stmt = conn.prepareStatement(sql);) {
			// Placeholders are 1-based, so params[i] binds to position i+1, in the order the
			// builder produced them.
			for(int i=0;i<params.length;i++) {
				stmt.setObject(i+1, params[i]);
			}
			ResultSet resultSet = stmt.executeQuery();
			PingQuarter record = null;
			while (resultSet.next()) {
				record = new PingQuarter();
				record.setDeviceId(resultSet.getString("deviceId"));
				record.setResponseTimeAvg(resultSet.getLong("responseTimeAvg"));
				result.add(record);
			}
		} catch (SQLException e) {
			// A SQLException is printed and swallowed; the caller receives whatever rows were read
			// before it, possibly an empty list.
			e.printStackTrace();
		}
		return result;
	}
	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String where = builder.getWhereClause();
		Object[] params = builder.getParameters();
		
		// The matching documents are loaded first so each can be removed through deleteById with
		// its pingId, one call per row.
		String sql = " SELECT document FROM DView8_Ping_Quarter " + where;
		List<PingQuarter> result = executeQuery(new ArrayList<>(), sql, params);
		for (PingQuarter config : result) {
			super.deleteById(config.getPingId());
		}
	}
	@Override
	public List<PingQuarter> selectResponseTimeByDevice(String deviceId, Date startTime, Date endTime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		Map<String[], Object> conditions = new HashMap<String[], Object>();

		if (startTime != null)
			conditions.put(new String[] { "createTime", "greaterEqual" }, simpleDateFormat.format(startTime));
		if (endTime != null)
			conditions.put(new String[] { "createTime", "lessEqual" }, simpleDateFormat.format(endTime));
		// A null argument adds no condition, so a null deviceId returns every device's rows in the
		// window.
		if (deviceId != null)
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String where = builder.getWhereClause();
		Object[] params = builder.getParameters();
		
		String sql = " SELECT document FROM DView8_Ping_Quarter " + where;

		return this.executeQuery(new ArrayList<String>(), sql, params);
	}
	@Override
	public void removeMigrationData() {
		// A case-insensitive regex selects devices whose id begins with 000000- and ends with
		// -000000.
		List<PingQuarter> records=this.executeQuery(new ArrayList<String>(), 
				             " SELECT document FROM DView8_Ping_Quarter "+
				             " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
		for(PingQuarter record : records) {
			this.deleteById(record.getPingId());
		}
	}
	@Override
	public List<PingQuarter> queryResponseTime(List<String> deviceIds, Date startTime, Date endTime, String... feathers) {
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
			// With no end time, the bound becomes the current moment, so rows dated later than now
			// are left out.
			conditions.put(new String[] { "createTime", "lessEqual" }, simpleDateFormat.format(new Date()));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String where = builder.getWhereClause();
		Object[] params = builder.getParameters();
		
		// The varargs field names become the list that executeQuery receives; calling with none
		// gives an empty list.
		List<String> targetFields = new ArrayList<>();
		for(String field : feathers) {
			targetFields.add(field);
		}
		// Rows come back in ascending order of the createTime text.
		String sql = " SELECT document FROM DView8_Ping_Quarter " + where 
				+ " ORDER BY document ->> 'createTime'";
		return executeQuery(targetFields, sql, params);
	}
	
	
}
