/*
 * Stores and queries weekly PoE power records, each kept as a JSON document in one table column,
 * and turns them into per-device or per-port series and rankings. Each query follows one path. A
 * condition map keyed by a field/operator pair is built, and SqlConditionBuilder turns it into a
 * WHERE clause plus a parameter array. The SQL is assembled around that clause, with aggregates
 * over fields pulled out by ->> and cast to DECIMAL. The parameters are then bound in order and
 * the rows are mapped into objects or maps. SQL and date-parse errors are printed, not thrown, so
 * callers get an empty or partial list, while inserts and date-based deletes go to inherited
 * base-class helpers.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.DevicePoEPowerWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.DevicePoEPowerWeekPersistence;
import com.google.common.collect.Lists;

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
 * Registered as a Spring component; the generic arguments give the entity type to the base
 * persistence class that supplies connections and the delete and insert helpers.
 */
@Component
public class DevicePoEPowerWeekPostgresDB extends DViewPersistencePostgresDB<DevicePoEPowerWeek,String> implements DevicePoEPowerWeekPersistence {
    @Override
    public void removeByDate(Date dateTime) {
    	// Deleting by creation time is left wholly to the base class, and no condition map is
    	// built here.
    	super.deleteByCreateTime(dateTime);
    }

    @Override
    public List<DevicePoEPowerWeek> queryPowerByDeviceIdAndTime(String deviceId,Date startTime, Date endTime) {
		// This is the same pattern buildDeviceTimeConditions uses for the bounds, so the
		// createTime text read back below parses with it; a fresh instance is made on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		//构建查询条件
		Map<String[], Object> conditionsMap = buildDeviceTimeConditions(Lists.newArrayList(deviceId), startTime, endTime);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionsMap);
		// The clause and the parameter array must come from the same builder, because the
		// placeholders in whereClause are filled in array order below.
		String whereClause = builder.getWhereClause();
		Object[] sqlParams = builder.getParameters();

		// Power is summed per device and createTime, so rows with the same device and timestamp
		// collapse into one point (e.g. 3.5 and 4.5 at one createTime give 8.0), and the series
		// comes back oldest first.
		String selectString = "SELECT "+
				      "SUM(CAST(document->>'power' AS DECIMAL)) AS power, "+
				      " document->>'deviceId' deviceId, "+
				      " document->>'createTime' createTime "+
				      " FROM DView8_DevicePoEPower_Week " + whereClause +
				      " GROUP BY document->>'deviceId', document->>'createTime' "+
				      " ORDER BY document->>'createTime' ASC ";

		List<DevicePoEPowerWeek> devicePoEPower = new ArrayList<>();
		try (Connection connection = this.getPostgresConnectionObj().getConn();
			 PreparedStatement statement = connection.prepareStatement(selectString)) {
			// JDBC placeholders are 1-based, hence i+1: a three-entry array fills placeholders 1,
			// 2 and 3.
			for (int i = 0; i < sqlParams.length; i++) {
				statement.setObject(i+1,sqlParams[i]);
			}
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				DevicePoEPowerWeek powerWeek = new DevicePoEPowerWeek();
				// createTime is read as its stored text and parsed with the pattern above; text
				// that does not match throws ParseException, which ends the loop and leaves only
				// the rows already added.
				powerWeek.setCreateTime(sdf.parse(resultSet.getString("createTime")));
				powerWeek.setDeviceId(resultSet.getString("deviceId"));
				// getDouble yields 0.0 when the summed power is SQL NULL.
				powerWeek.setPower(resultSet.getDouble("power"));
				devicePoEPower.add(powerWeek);
			}
		} catch (SQLException | ParseException e) {
			// Errors are only printed, and the method still returns the list as filled so far.
			e.printStackTrace();
		}
		return devicePoEPower;
	}


    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
		Map<String[], Object >conditionsMap= new HashMap();
		// The String[] key pairs the field with its operator, and the whole id list goes in as the
		// value of one in-condition.
		conditionsMap.put(new String[]{"deviceId","in"},deviceIds);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionsMap);
		String whereClause = builder.getWhereClause();
		Object[] sqlParams = builder.getParameters();
		return deleteByCondition(whereClause,sqlParams);
    }

	@Override
	public List<Map<String,Object>> countPoeByPdDeviceTopN(List<String> deviceIds, Date startTime, Date endTime, Integer number) {
		//构建查询条件
		Map<String[], Object> conditionsMap = buildDeviceTimeConditions(deviceIds, startTime, endTime);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionsMap);
		String whereClause = builder.getWhereClause();
		// The positive-power filter appended next is a literal with no placeholder, so this array
		// still matches the clause one for one. WHERE is chosen when the map is empty and AND
		// otherwise.
		Object[] sqlParams = builder.getParameters();

		//构建功率大于0的查询条件
		whereClause += (conditionsMap.isEmpty() ? " WHERE " : "AND ") + "CAST(document ->> 'power' AS DECIMAL) > 0.0 ";

		// Counts, per device, the rows in range whose power is above zero and keeps the devices
		// with the most such rows; e.g. number 5 gives LIMIT 5 and at most five maps.
		String sql = "SELECT "+
				"COUNT(document->>'deviceId') AS devicesNum, "+
				" document->>'deviceId' deviceId "+
				" FROM DView8_DevicePoEPower_Week " + whereClause +
				" GROUP BY document->>'deviceId' "+
				" ORDER BY devicesNum DESC "+
				" LIMIT " + number;

		List<Map<String, Object>> devicePoEPower = new ArrayList<>();
		try (Connection connection = this.getPostgresConnectionObj().getConn();
			 PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < sqlParams.length; i++) {
				statement.setObject(i+1,sqlParams[i]);
			}
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				Map<String,Object> powerWeek = new HashMap<>();
				// The COUNT result is read with getInt; devicesNum and deviceId are the only two
				// keys in each map.
				powerWeek.put("devicesNum",resultSet.getInt("devicesNum"));
				powerWeek.put("deviceId",resultSet.getString("deviceId"));
				devicePoEPower.add(powerWeek);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return devicePoEPower;
	}

	/**
	 * 构建设备和时间范围的查询条件
	 */
	private Map<String[], Object> buildDeviceTimeConditions(List<String> deviceIds, Date startTime, Date endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditionsMap = new HashMap<>();
		if (!Utils.isEmpty(deviceIds)) {
			// Arrays compare by identity as map keys, so each put adds its own entry even for the
			// same field; the two createTime bounds therefore coexist.
			conditionsMap.put(new String[]{"deviceId", "in"}, deviceIds);
		}
		if (startTime != null) {
			String timeString = sdf.format(startTime);
			conditionsMap.put(new String[]{"createTime", "greaterEqual"}, timeString);
		}
		if (endTime != null) {
			String timeString = sdf.format(endTime);
			conditionsMap.put(new String[]{"createTime", "lessEqual"}, timeString);
		}
		return conditionsMap;
	}

	/**
	 * 构建设备和时间范围的查询条件，有时间条件时还要求存在current字段
	 */
	private Map<String[], Object> buildCurrentTimeConditions(List<String> deviceIds, Date startTime, Date endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditionsMap = new HashMap<>();
		if (!Utils.isEmpty(deviceIds)) {
			conditionsMap.put(new String[]{"deviceId", "in"}, deviceIds);
		}
		// The three branches differ only in which bounds they add, and each adds the exists entry
		// once.
		if (startTime != null && endTime != null) {
			String timeString = sdf.format(startTime);
			conditionsMap.put(new String[]{"createTime", "greaterEqual"}, timeString);
			String timeStr = sdf.format(endTime);
			conditionsMap.put(new String[]{"createTime", "lessEqual"}, timeStr);
			conditionsMap.put(new String[]{"current", "exists"}, true);
		} else if (startTime != null) {
			String timeString = sdf.format(startTime);
			conditionsMap.put(new String[]{"createTime", "greaterEqual"}, timeString);
			conditionsMap.put(new String[]{"current", "exists"}, true);
		} else if (endTime != null) {
			String timeString = sdf.format(endTime);
			conditionsMap.put(new String[]{"createTime", "lessEqual"}, timeString);
			conditionsMap.put(new String[]{"current", "exists"}, true);
		}
		return conditionsMap;
	}

	@Override
	public List<Map<String, Object>> countPoeByCurrentTopN(List<String> deviceIds, Date startTime, Date endTime, Integer number) {
		//构建查询条件
		Map<String[], Object> conditionsMap = buildCurrentTimeConditions(deviceIds, startTime, endTime);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionsMap);
		String whereClause = builder.getWhereClause();
		Object[] sqlParams = builder.getParameters();

		// Sums current per device and port. NULLS LAST puts groups whose sum is NULL, where every
		// row's current is null, below real values; such groups can appear when no time bound was
		// given, since no exists filter is added then.
		String selectString = "SELECT " +
				"SUM(CAST(document ->> 'current' AS DECIMAL)) AS current, " +
				" document->>'deviceId' deviceId, " +
				" document->>'portIndex' portIndex" +
				" FROM DView8_DevicePoEPower_Week " + whereClause +
				" GROUP BY document->>'deviceId', document->>'portIndex' " +
				" ORDER BY current DESC NULLS LAST " +
				" LIMIT " + number;

		List<Map<String, Object>> resultList = new ArrayList<>();
		try (Connection connection = this.getPostgresConnectionObj().getConn();
			 PreparedStatement statement = connection.prepareStatement(selectString)) {
			for (int i = 0; i < sqlParams.length; i++) {
				statement.setObject(i + 1, sqlParams[i]);
			}
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				Map<String, Object> resultMap = new HashMap<>();
				resultMap.put("deviceId", resultSet.getString("deviceId"));
				// portIndex is text from ->> and is read through getInt, and current reads as 0.0
				// when its sum is NULL.
				resultMap.put("portIndex", resultSet.getInt("portIndex"));
				resultMap.put("current", resultSet.getDouble("current"));
				resultList.add(resultMap);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return resultList;
	}

	@Override
	public List<Map<String, Object>> countPortPoeByPowerTopN(List<String> deviceIds, Date startTime, Date endTime, Integer number) {
		//构建查询条件
		Map<String[], Object> conditionsMap = buildDeviceTimeConditions(deviceIds, startTime, endTime);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionsMap);
		String whereClause = builder.getWhereClause();
		Object[] sqlParams = builder.getParameters();

		// Averages power per device and port, so a port's rank does not grow with how many rows it
		// has in the range; e.g. readings 2, 4 and 6 give 4.
		String selectString = "SELECT "+
				"AVG(CAST(document ->> 'power' AS DECIMAL)) AS power, "+
				" document->>'deviceId' deviceId, "+
				" document->>'portIndex' portIndex"+
				" FROM DView8_DevicePoEPower_Week " + whereClause +
				" GROUP BY document->>'deviceId', document->>'portIndex' "+
				" ORDER BY power DESC "+
				" LIMIT " + number;

		List<Map<String, Object>> resultList = new ArrayList<>();
		try (Connection connection = this.getPostgresConnectionObj().getConn();
			 PreparedStatement statement = connection.prepareStatement(selectString)) {
			for (int i = 0; i < sqlParams.length; i++) {
				statement.setObject(i+1,sqlParams[i]);
			}
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				Map<String,Object> resultMap = new HashMap<>();
				resultMap.put("deviceId",resultSet.getString("deviceId"));
				resultMap.put("portIndex",resultSet.getInt("portIndex"));
				resultMap.put("power",resultSet.getDouble("power"));
				resultList.add(resultMap);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return resultList;
	}

	@Override
	public List<Map<String, Object>> countPoeByPowerTopN(List<String> deviceIds, Date startTime, Date endTime, Integer number) {
		//构建查询条件
		Map<String[], Object> conditionsMap = buildDeviceTimeConditions(deviceIds, startTime, endTime);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionsMap);
		String whereClause = builder.getWhereClause();
		Object[] sqlParams = builder.getParameters();

		// Sums power per device over the whole range, ranking devices by total draw; unlike
		// queryPowerByDeviceIdAndTime, there is no split by createTime.
		String selectString = "SELECT "+
				      "SUM(CAST(document ->> 'power' AS DECIMAL)) AS powerTotal, "+
				      " document->>'deviceId' deviceId "+
				      " FROM DView8_DevicePoEPower_Week " + whereClause +
				      " GROUP BY document->>'deviceId' "+
				      " ORDER BY powerTotal DESC "+
				      " LIMIT " + number;
		List<Map<String, Object>> resultList = new ArrayList<>();
		try (Connection connection = this.getPostgresConnectionObj().getConn();
			 PreparedStatement statement = connection.prepareStatement(selectString)) {
			for (int i = 0; i < sqlParams.length; i++) {
				statement.setObject(i+1,sqlParams[i]);
			}
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				Map<String,Object> resultMap = new HashMap<>();
				resultMap.put("deviceId",resultSet.getString("deviceId"));
				resultMap.put("powerTotal",resultSet.getDouble("powerTotal"));
				resultList.add(resultMap);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return resultList;
	}

	@Override
	public void insertBatch(List<DevicePoEPowerWeek> list) {
		// Batch insertion is delegated entirely to the base class.
		super.batchInsert(list);
	}
}
