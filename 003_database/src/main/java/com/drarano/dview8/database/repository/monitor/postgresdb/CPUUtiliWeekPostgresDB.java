/*
 * Stores and queries weekly CPU utilization records kept as JSON documents in the
 * DView8_CPUUtil_Week table, built on the inherited DViewPersistencePostgresDB helpers. Each
 * filtered method fills a map from a field/operator pair to a value and hands it to
 * SqlConditionBuilder. The returned WHERE clause is spliced into the SQL, and the returned
 * parameters are bound by position. Plain document reads and deletes use inherited helpers. The
 * three aggregate queries open their own connection and build result objects column by column.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.CPUUtiliWeekPersistence;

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

@SuppressWarnings("deprecation")
@Component
public class CPUUtiliWeekPostgresDB extends DViewPersistencePostgresDB<CPUUtiliWeek, String> implements CPUUtiliWeekPersistence{

	@Override
	public void removeByDate(Date date) {
		super.deleteByCreateTime(date);
	}

	@Override
	public List<CPUUtiliWeek> selectCpuByDeviceIdAndTime(String deviceId,Date beginDate, Date endDate) {
		
		
		// Dates become ISO-8601 text with milliseconds and an XXX zone offset (Z at zero offset,
		// otherwise like +08:00), which is compared with document->>'createTime'. The formatter is
		// created per call because SimpleDateFormat is not thread-safe and a Spring component is
		// shared by default.
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		// String[] keys hash by identity, so the two createTime entries stay separate although
		// they name the same field. A null argument drops only its own filter.
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if(deviceId != null) {
			conditions.put(new String[] { "deviceId", "equal"}, deviceId);
		}
		if (beginDate != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(beginDate));
		}
		
		if(endDate != null){
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
		}
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		// createTime is sorted as text, which follows time order only while every stored value
		// uses this same format and offset.
		String sqlString = " SELECT document FROM DView8_CPUUtil_Week " + condition + " ORDER BY document->>'createTime' ASC ";
		
		
		return executeQuery( new ArrayList<String>(),sqlString, parameters);
	}

	@Override
	public List<CPUUtiliWeek> selectCpuGroupDeviceIdAndUnitId(String deviceId, Date beginDate, Date endDate) {
		
		// The list is returned even when the query fails part way, so callers can get an empty or
		// partial list instead of an exception.
		List<CPUUtiliWeek> cpuutiliWeeks = new ArrayList<CPUUtiliWeek>();
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		// The device filter is skipped whenever Utils.isEmpty reports the id empty, not only when
		// it is null.
		if(!Utils.isEmpty(deviceId)) {
			conditions.put(new String[] { "deviceId", "equal"}, deviceId);
		}
		if (beginDate != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(beginDate));
		}
		
		if(endDate != null){
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
		}
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		// Grouping by deviceId, unitId and createTime averages only the rows that share all three,
		// giving one row per unit per exact timestamp. For example, two records with avgValue 40
		// and 60 become one row with 50. The GROUP BY names refer to the select-list aliases.
		String sqlString = " SELECT AVG(CAST( document->>'avgValue' AS Decimal)) AS avgValue, " + 
				" document ->> 'deviceId' deviceId, " + 
				" document ->> 'unitId' unitId, " + 
				" document ->> 'createTime' createTime " + 
				" FROM DView8_CPUUtil_Week " + condition + " GROUP BY deviceId , unitId , createTime " + 
				" ORDER BY  document ->> 'createTime' ASC ";

		// Try-with-resources closes the statement and the connection, and closing the statement
		// also closes the ResultSet opened below.
		try (Connection conn= super.getPostgresConnectionObj().getConn();
				PreparedStatement preparedStatement = conn.prepareStatement(sqlString);){
			
			// JDBC indexes start at 1, so parameters[0] binds to the first ? placeholder. The
			// array order must match the placeholder order the builder wrote.
			for (int i = 0; i < parameters.length; i++) {
				preparedStatement.setObject(i + 1, parameters[i]);
			}
			
	        ResultSet resultSet=preparedStatement.executeQuery();
	        while(resultSet.next()){
	        	
	        	// createTime is parsed back with the same pattern. A stored value in another form
	        	// throws ParseException, which ends the loop and leaves only the rows read so far.
	        	Date createTime = sdf.parse(resultSet.getString("createTime"));
	        	CPUUtiliWeek cpuUtiliWeek = new CPUUtiliWeek();
	        	cpuUtiliWeek.setDeviceId(resultSet.getString("deviceId"));
	        	// getLong and getDouble return 0 when the column is SQL NULL.
	        	cpuUtiliWeek.setUnitId(resultSet.getLong("unitId"));
	        	cpuUtiliWeek.setAvgValue(resultSet.getDouble("avgValue"));
	        	cpuUtiliWeek.setCreateTime(createTime);
	        	cpuutiliWeeks.add(cpuUtiliWeek );
	        }
		} catch (SQLException  | ParseException e) {
			e.printStackTrace();
		}
		
		return cpuutiliWeeks;
	}

	

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		return deleteByCondition(condition, parameters);
	}

	@Override
	public void adds(List<CPUUtiliWeek> entityList) {
		super.batchInsert(entityList);
		
	}
	@Override
	public void removeMigrationData() {
		
		// This case-insensitive pattern matches device ids that start with 000000- and end with
		// -000000, such as 000000-AB-000000. All matches are loaded first and then deleted one at
		// a time by id.
		List<CPUUtiliWeek> allData = executeQuery( new ArrayList<String>(),
				" SELECT document FROM DView8_CPUUtil_Week  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
		for (CPUUtiliWeek entity : allData) {
			super.deleteById(entity.getId());
		}
		
	}

	@Override
	public List<CPUUtiliWeek> queryMonitor(List<String> deviceIdList, Date fromDate, Date toDate, String... selectKeys) {
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		
		// The device filter applies only to a non-empty list, and both date bounds are optional.
		if (!Utils.isEmpty(deviceIdList)) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIdList);
		}
		if(fromDate != null){
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(fromDate));
		}
		if(toDate != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(toDate));
		}
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		// selectKeys become the field list for executeQuery. With no keys it is empty, the same
		// argument the plain reads pass.
		List<String> selectFieldList = new ArrayList<String>();
		for(String key : selectKeys) {
			selectFieldList.add(key);
		}
		
		return executeQuery(selectFieldList,
				" SELECT document FROM DView8_CPUUtil_Week " + condition + " ORDER BY document ->> 'createTime'", parameters);
		
	}
	
	@Override
	public List<CPUUtiliWeek> queryMonitorTopN(List<String> deviceIdList, Date fromDate, Date toDate, Integer n) {
		
		List<CPUUtiliWeek> cpuutiliWeeks = new ArrayList<CPUUtiliWeek>();
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		
		if (!Utils.isEmpty(deviceIdList)) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIdList);
		}
		if(fromDate != null){
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(fromDate));
		}
		if(toDate != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(toDate));
		}
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		// Each device's avgValue is averaged over the range, sorted highest first, and only the
		// first n devices are kept. With n = 3 and device averages 70, 50, 90 and 20, the result
		// holds 90, 70 and 50. n is appended as text, so a null n gives LIMIT null, which
		// PostgreSQL treats as no limit. Only deviceId and avgValue are set on the results.
		String sqlString = " SELECT  document->>'deviceId' deviceId , AVG(CAST( document->>'avgValue' AS decimal)) AS avgValue "
				+ " FROM DView8_CPUUtil_Week " + condition
				+ " GROUP BY deviceId " + " ORDER BY avgValue DESC " + " LIMIT " + n;

		try (Connection conn= super.getPostgresConnectionObj().getConn();
				PreparedStatement preparedStatement = conn.prepareStatement(sqlString);){
			
			for (int i = 0; i < parameters.length; i++) {
				preparedStatement.setObject(i + 1, parameters[i]);
			}
			
	        ResultSet resultSet=preparedStatement.executeQuery();
	        while(resultSet.next()){
	        	CPUUtiliWeek cpuUtiliWeek = new CPUUtiliWeek();
	        	cpuUtiliWeek.setDeviceId(resultSet.getString("deviceId"));
	        	cpuUtiliWeek.setAvgValue(resultSet.getDouble("avgValue"));
	        	cpuutiliWeeks.add(cpuUtiliWeek );
	        }
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return cpuutiliWeeks;
		
	}
	
	@Override
	public List<CPUUtiliMonth> selectMonthWeekByDeviceIdsAndCreateTime(List<String> queryDeviceIds, Date fromDate,
			Date toDate) {
		// Holds CPUUtiliMonth rows rolled up from the weekly table.
		List<CPUUtiliMonth> cpuutiliWeeks = new ArrayList<CPUUtiliMonth>();
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		
		// Nothing is null-checked here. fromDate and toDate must be non-null, because format
		// throws NullPointerException on null.
		conditions.put(new String[] { "deviceId", "in" }, queryDeviceIds);
		conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(fromDate));
		conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(toDate));
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String condition = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		
		// Produces one row per device, unit and CPU, holding the highest maxValue, the lowest
		// minValue and the plain mean of avgValue. Weeks are not weighted, so weekly averages of
		// 10, 20 and 60 give 30.
		String sqlString = "SELECT " + 
				" MAX(CAST( document->>'maxValue' AS Decimal)) AS maxValue, " + 
				" MIN(CAST( document->>'minValue' AS Decimal)) AS minValue, " + 
				" AVG(CAST( document->>'avgValue' AS Decimal)) AS avgValue, " + 
				" document->>'deviceId' deviceId , " + 
				" document ->>'unitId' unitId , " + 
				" document ->>'cpuId' cpuId " + 
				" FROM DView8_CPUUtil_Week  " + condition + " GROUP BY deviceId, unitId, cpuId ";

		try (Connection conn= super.getPostgresConnectionObj().getConn();
				PreparedStatement preparedStatement = conn.prepareStatement(sqlString);){
			
			for (int i = 0; i < parameters.length; i++) {
				preparedStatement.setObject(i + 1, parameters[i]);
			}
			
	        ResultSet resultSet=preparedStatement.executeQuery();
	        while(resultSet.next()){
	        	CPUUtiliMonth cpuutiliMonth = new CPUUtiliMonth      ();
	        	cpuutiliMonth.setDeviceId(resultSet.getString("deviceId"));
	        	cpuutiliMonth.setUnitId(resultSet.getLong("unitId"));
	        	cpuutiliMonth.setCpuId(resultSet.getLong("cpuId"));
	        	cpuutiliMonth.setMinValue(resultSet.getDouble("minValue"));
	        	cpuutiliMonth.setMaxValue(resultSet.getDouble("maxValue"));
	        	cpuutiliMonth.setAvgValue(resultSet.getDouble("avgValue"));
	        	cpuutiliWeeks.add(cpuutiliMonth );
	        }
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return cpuutiliWeeks;
	};

}
