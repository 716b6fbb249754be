/*
 * Reads, aggregates, deletes and merges hourly fan records stored as JSON documents in the
 * DView8_Fan_Hour PostgreSQL table. Most query methods build a map of {field, operator} keys to
 * values and pass it to SqlConditionBuilder, which yields a WHERE clause and its positional
 * parameters. The SQL is then either handed to the inherited executeQuery or run on a connection
 * from getPostgresConnectionObj, with rows mapped by hand into FanHour objects. Time bounds are
 * formatted as strings with one ISO-style pattern that carries milliseconds and a zone offset.
 * Date-based deletion, delete by condition, delete by id and merging are delegated to the base
 * class.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.FanHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.FanHourPersistence;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * @category FanHour数据表
 */
@Component
public class FanHourPostgresDB extends DViewPersistencePostgresDB<FanHour, String> implements FanHourPersistence {


	/**
	 * @category 根据日期删除数据
	 * @param date 日期
	*/
	@Override
	public void removeByDate(Date date) {
		super.deleteByCreateTime(date);
	}
	
	/**
	 * @category 根据时间段和监控名来统计风机数据
	 * @param deviceId 设备id
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return List<FanHour>
	 */
	@Override
	public List<FanHour> selectFanByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		// The pattern gives millisecond precision and an offset such as +08:00, and query bounds
		// are bound as these strings. A new SimpleDateFormat per call keeps this non-thread-safe
		// formatter from being shared between concurrent calls on the Spring component.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		SqlConditionBuilder builder = new SqlConditionBuilder();
		// String[] keys compare by identity, so each put adds its own entry and two conditions on
		// createTime never overwrite each other.
		Map<String[], Object> sqlConditionMap = new HashMap<>();
		// Only null skips the filter here, so an empty deviceId still becomes an equality
		// condition; the other methods test with Utils.isEmpty instead.
		if (deviceId != null) {
			sqlConditionMap.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		if (startTime != null) {
			// Both time bounds are inclusive, so a record stamped exactly at startTime or endTime
			// is returned.
			sqlConditionMap.put(new String[] { "createTime", "greaterEqual" }, simpleDateFormat.format(startTime));
		}
		if (endTime != null) {
			sqlConditionMap.put(new String[] { "createTime", "lessEqual" }, simpleDateFormat.format(endTime));
		}
		builder.addConditions(sqlConditionMap);

		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();

		// ->> yields text, so the ordering is by string. It matches time order only while every
		// stored createTime has the same format and offset.
		String sql = " SELECT document FROM DView8_Fan_Hour " + whereClause + " ORDER BY document ->> 'createTime' ASC ";
		return this.executeQuery(new ArrayList<String>(), sql, parameters);
	}


	/**
	 * @category 根据时间段和监控名来统计风机数据
	 * @param deviceId 设备id
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return List<FanHour>
	 */
	@Override
	public List<FanHour> selectFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		SqlConditionBuilder builder = new SqlConditionBuilder();
		Map<String[], Object> sqlConditionMap = new HashMap<>();
		if (!Utils.isEmpty(deviceId)) {
			sqlConditionMap.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		if (startTime != null) {
			sqlConditionMap.put(new String[] { "createTime", "greaterEqual" }, simpleDateFormat.format(startTime));
		}
		if (endTime != null) {
			sqlConditionMap.put(new String[] { "createTime", "lessEqual" }, simpleDateFormat.format(endTime));
		}
		builder.addConditions(sqlConditionMap);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		
		// Grouping includes createTime, so AVG only combines rows of one device, unit and fan that
		// share the exact same timestamp text. ORDER BY createTime refers to the output alias,
		// which is text.
		String sql = "SELECT AVG(CAST(document->>'speed' AS DECIMAL)) AS speed, "
				+ " document->>'deviceId' deviceId, "
				+ " document->>'unitId' unitId, "
				+ " document->>'fanId' fanId, "
				+ " document->>'createTime' createTime "
				+ " FROM DView8_Fan_Hour "
				+ whereClause
				+ " GROUP BY document->>'deviceId', document->>'unitId', document->>'fanId', document->>'createTime' "
				+ " ORDER BY createTime ASC ";
		List<FanHour> fanHourList = new ArrayList<>();
		try(Connection conn = this.getPostgresConnectionObj().getConn();
				PreparedStatement statement = conn.prepareStatement(sql);) {
			
			// JDBC parameter indexes are 1-based, so parameters[0] binds to the first placeholder.
			for (int i = 0; i < parameters.length; ++i) {
			    statement.setObject(i + 1, parameters[i]);
			}
			
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				FanHour fanHour = new FanHour();
				fanHour.setDeviceId(rs.getString("deviceId"));
				// unitId and fanId come back as text and are parsed here. A non-numeric or missing
				// value throws NumberFormatException, which the catch below does not handle.
				fanHour.setUnitId(Long.parseLong(rs.getString("unitId")));
				fanHour.setFanId(Long.parseLong(rs.getString("fanId")));
				fanHour.setSpeed(rs.getLong("speed"));
				// The stored text must match the same pattern. On a ParseException the loop stops,
				// and the list keeps only the rows mapped before the failing one.
				fanHour.setCreateTime(simpleDateFormat.parse(rs.getString("createTime")));
				fanHourList.add(fanHour);
			}
		} catch (SQLException | ParseException e) {
			// Errors are printed, not rethrown, so callers get an empty or partial list instead of
			// an exception.
			e.printStackTrace();
		}
		return fanHourList;
	}

	/**
	 * @category 分组查询最新风机信息
	 * @param deviceId 设备id
	 * @return FanHour
	 */
	@Override
	public FanHour selectNewestFanByDeviceId(String deviceId) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		SqlConditionBuilder builder = new SqlConditionBuilder();
		Map<String[], Object> sqlConditionMap = new HashMap<>();
		if (!Utils.isEmpty(deviceId)) {
			sqlConditionMap.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		builder.addConditions(sqlConditionMap);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		// For each device, unit, fan and timestamp, this takes the highest speed and joins every
		// status with commas. For example, two rows with statuses a and b give "a,b". Descending
		// order puts the newest timestamp first.
		String sql = "SELECT MAX(CAST(document->>'speed' AS DECIMAL)) AS speed, "
				+ " document->>'deviceId' deviceId, "
				+ " document->>'unitId' unitId, "
				+ " document->>'fanId' fanId, "
				+ " document->>'createTime' createTime, "
				+ " STRING_AGG(document->>'status',',') AS status "
				+ " FROM DView8_Fan_Hour "
				+ whereClause
				+ " GROUP BY document->>'deviceId', document->>'unitId', document->>'fanId', document->>'createTime' "
				+ " ORDER BY createTime DESC ";
		
		// Every matching group is read into memory, although only the first is returned below.
		// When several fans share the newest timestamp, the ORDER BY does not decide which of them
		// comes first.
		List<FanHour> fanHourList = new ArrayList<>();
		try(Connection conn = this.getPostgresConnectionObj().getConn();
				PreparedStatement statement = conn.prepareStatement(sql);) {
			
			for (int i = 0; i < parameters.length; ++i) {
			    statement.setObject(i + 1, parameters[i]);
			}
			
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				FanHour fanHour = new FanHour();
				fanHour.setDeviceId(rs.getString("deviceId"));
				fanHour.setUnitId(Long.parseLong(rs.getString("unitId")));
				fanHour.setFanId(Long.parseLong(rs.getString("fanId")));
				fanHour.setSpeed(rs.getLong("speed"));
				fanHour.setCreateTime(simpleDateFormat.parse(rs.getString("createTime")));
				fanHour.setStatus(rs.getString("status"));
				fanHourList.add(fanHour);
			}
		} catch (SQLException | ParseException e) {
			e.printStackTrace();
		}
		// Rows are sorted by createTime text descending, so index 0 is the newest timestamp. An
		// empty result, including one left empty by a caught SQL or parse error, returns null.
		if (fanHourList.isEmpty()) {
			return null;
		}
		return fanHourList.get(0);
	}

	/**
	 * @category 分组查询监控风机数据
	 * @param deviceIds 设备id集合
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return List<FanHour>
	 */
	@Override
	public List<FanHour> selectMonitorTopN(List<String> deviceIds, Date startTime, Date endTime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		SqlConditionBuilder builder = new SqlConditionBuilder();
		Map<String[], Object> sqlConditionMap = new HashMap<>();
		// The device filter is an IN list, and it is skipped when the list is empty.
		if (!Utils.isEmpty(deviceIds)) {
			sqlConditionMap.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		if (startTime != null) {
			sqlConditionMap.put(new String[] { "createTime", "greaterEqual" }, simpleDateFormat.format(startTime));
		}
		if (endTime != null) {
			sqlConditionMap.put(new String[] { "createTime", "lessEqual" }, simpleDateFormat.format(endTime));
		}
		builder.addConditions(sqlConditionMap);
		
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		// Grouping is by device and timestamp only, so speed is the maximum across all units and
		// fans of a device at that hour.
		String sql = "SELECT MAX(CAST(document->>'speed' AS DECIMAL)) AS speed, "
				+ " document->>'deviceId' deviceId, "
				+ " document->>'createTime' createTime, "
				+ " STRING_AGG(document->>'status',',') AS status "
				+ " FROM DView8_Fan_Hour "
				+ whereClause
				+ " GROUP BY document->>'deviceId', document->>'createTime' "
			    + " ORDER BY createTime DESC ";
				
		List<FanHour> daoList = new ArrayList<FanHour>();
		try(Connection conn = this.getPostgresConnectionObj().getConn();
				PreparedStatement statement = conn.prepareStatement(sql);) {
			
			for (int i = 0; i < parameters.length; ++i) {
			    statement.setObject(i + 1, parameters[i]);
			}
			
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				FanHour dao = new FanHour();
				// Only deviceId, speed and createTime are mapped into each result; unitId and
				// fanId stay unset.
				dao.setDeviceId(rs.getString("deviceId"));
				dao.setSpeed(rs.getLong("speed"));
				dao.setCreateTime(simpleDateFormat.parse(rs.getString("createTime")));
				daoList.add(dao);
			}
		} catch (SQLException | ParseException e) {
			e.printStackTrace();
		}
		
		return daoList;
	}

	@Override
	public List<FanHour> selectLastFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		SqlConditionBuilder builder = new SqlConditionBuilder();
		Map<String[], Object> sqlConditionMap = new HashMap<>();
		if (!Utils.isEmpty(deviceId)) {
			sqlConditionMap.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		if (startTime != null) {
			sqlConditionMap.put(new String[] { "createTime", "greaterEqual" }, simpleDateFormat.format(startTime));
		}
		if (endTime != null) {
			sqlConditionMap.put(new String[] { "createTime", "lessEqual" }, simpleDateFormat.format(endTime));
		}
		
		builder.addConditions(sqlConditionMap);
		
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		// Each fan becomes one row, with speed, status and description collected as arrays ordered
		// by createTime, so the last element holds the latest value in the range.
		String sql = " SELECT document->>'deviceId' deviceId, "
				+ " document->>'unitId' unitId, "
				+ " document->>'fanId' fanId, "
				+ " document->>'fanNumber' fanNumber, "
				+ " array_agg(document->>'speed' ORDER BY document->>'createTime') AS speed, "
				+ " array_agg(document->>'status' ORDER BY document->>'createTime') AS status, "
				+ " array_agg(document->>'description' ORDER BY document->>'createTime') AS description "
				+ " FROM DView8_Fan_Hour "
				+ whereClause
				+ " GROUP BY document->>'deviceId', document->>'unitId', document->>'fanId', document->>'fanNumber' "
				+ " ORDER BY unitId ASC, fanId ASC ";
		
		List<FanHour> fanHourList = new ArrayList<>();
		try(Connection conn = this.getPostgresConnectionObj().getConn();
				PreparedStatement statement = conn.prepareStatement(sql);) {
			
			for (int i = 0; i < parameters.length; ++i) {
			    statement.setObject(i + 1, parameters[i]);
			}
			
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				// array_agg over text values produces a text array, which is read here as
				// String[].
				Array speedArray = rs.getArray("speed");
				String[] speedStrings = (String[]) speedArray.getArray();
				Array statusArray = rs.getArray("status");
				String[] statusStrings = (String[]) statusArray.getArray();
				Array descriptionArray = rs.getArray("description");
				String[] descriptionStrings = (String[]) descriptionArray.getArray();
				
				FanHour fanHour = new FanHour();
				fanHour.setDeviceId(rs.getString("deviceId"));
				// Here the ids are read with getLong rather than parsed from strings. Under JDBC,
				// an SQL NULL gives 0.
				fanHour.setUnitId(rs.getLong("unitId"));
				fanHour.setFanId(rs.getLong("fanId"));
				fanHour.setFanNumber(rs.getLong("fanNumber"));
				// Only speed is guarded. For example, speeds ["100","120",null] leave speed unset,
				// while a null last status or description is copied as null.
				if (speedStrings[speedStrings.length - 1] != null) {
					fanHour.setSpeed(Long.parseLong(speedStrings[speedStrings.length - 1]));
				}
				fanHour.setStatus(statusStrings[statusStrings.length - 1]);
				fanHour.setDescription(descriptionStrings[descriptionStrings.length - 1]);
				fanHourList.add(fanHour);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return fanHourList;
	}


	@Override
	public long deleteByDeviceIds(List<String> ids) {
		// Unlike the query methods, the IN condition is added without an emptiness check on ids.
		// The returned count comes from deleteByCondition.
		Map<String[], Object> sqlConditionMap = new HashMap<String[],Object>();
		sqlConditionMap.put(new String[] {"deviceId","in"}, ids);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(sqlConditionMap);
		return this.deleteByCondition(builder.getWhereClause(), builder.getParameters());
	}


	@Override
	public void removeMigrationData() {
		// ~* is a case-insensitive regex match, selecting device ids that begin with 000000- and
		// end with -000000. Matching documents are loaded and then deleted one at a time by id.
		List<FanHour> lists = this.executeQuery(new ArrayList<String>(), " SELECT document FROM DView8_Fan_Hour "
				+ " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
		for (FanHour data : lists) {
			super.deleteById(data.getId());
		}
	}

	/**
	 * 
	 * @param deviceIdList
	 * @param queryStartTime
	 * @param queryEndTime
	 * @param fieldNames
	 * @return List<FanHour>
	 * @category 查询指定时间区间内指定设备id的风机数据（查询指定字段）
	 */
	@Override
	public List<FanHour> queryFanByDeviceIdAndTime(List<String> deviceIdList, Date queryStartTime, Date queryEndTime,String... fieldNames) {
		// The filters are the same as in selectMonitorTopN, but whole documents are returned, with
		// fieldNames passed to executeQuery.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		SqlConditionBuilder builder = new SqlConditionBuilder();
		Map<String[], Object> sqlConditionMap = new HashMap<>();
		if (!Utils.isEmpty(deviceIdList)) {
			sqlConditionMap.put(new String[] { "deviceId", "in" }, deviceIdList);
		}
		if (queryStartTime != null) {
			sqlConditionMap.put(new String[] { "createTime", "greaterEqual" }, simpleDateFormat.format(queryStartTime));
		}
		if (queryEndTime != null) {
			sqlConditionMap.put(new String[] { "createTime", "lessEqual" }, simpleDateFormat.format(queryEndTime));
		}
		builder.addConditions(sqlConditionMap);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		List<String> columnList = new ArrayList<>();
		// Called with no field names, the varargs array is empty, so executeQuery gets an empty
		// list just as selectFanByDeviceIdAndTime passes.
		for (String fieldName : fieldNames) {
			columnList.add(fieldName);
		}
		// No direction is given, so the order is ascending by createTime text.
		String sql = " SELECT document FROM DView8_Fan_Hour " + whereClause + " ORDER BY document ->> 'createTime'";
		return this.executeQuery(columnList, sql, parameters);
	}


	@Override
	public <T, N> void dataMerge(Date startTimeToSplit, Date endTimeToSplit, Date dataMergeDate, Date date,
			Class<T> classOfT, Class<N> classOfN) {
		List<String> groups = Arrays.asList(new String[] {});
		// The quoted names match the aliases that the property strings below assign.
		String groupBy = "GROUP BY \"deviceId\", \"unitId\", \"fanId\",\"fanNumber\"";
		// The choice of source fields depends on this flag. FanHour rows aggregate raw speed,
		// while other source classes already hold maxSpeed, minSpeed and avgSpeed. In that second
		// case the result is the max of maxima, the min of minima and the plain average of
		// averages. For example, averages of 10 and 20 give 15.00, however many samples each one
		// covered.
		boolean isFanHourClass = classOfT.equals(FanHour.class);
		List<String> properties;
		if (isFanHourClass) {
			properties = Arrays.asList(new String[] {
					" MAX(CAST( document->>'speed' AS Decimal)) AS \"maxSpeed\", "
					+ " MIN(CAST( document->>'speed' AS Decimal)) AS \"minSpeed\", "
					+ " CAST(AVG(CAST( document->>'speed' AS Decimal)) AS DECIMAL(10,2)) AS \"avgSpeed\", "
					+ " document->>'deviceId' \"deviceId\" , "
					+ " document ->>'unitId' \"unitId\" , "
					+ " document ->>'fanId' \"fanId\" ,"
					+ " document ->>'fanNumber' \"fanNumber\" ",
			});
		} else {
			// DECIMAL(10,2) rounds the merged average to two decimal places, as in the FanHour
			// branch.
			properties = Arrays.asList(new String[] {
					" MAX(CAST( document->>'maxSpeed' AS Decimal)) AS \"maxSpeed\", "
					+ " MIN(CAST( document->>'minSpeed' AS Decimal)) AS \"minSpeed\", "
					+ " CAST(AVG(CAST( document->>'avgSpeed' AS Decimal)) AS DECIMAL(10,2)) AS \"avgSpeed\", "
					+ " document->>'deviceId' \"deviceId\" , "
					+ " document ->>'unitId' \"unitId\" , "
					+ " document ->>'fanId' \"fanId\" ,"
					+ " document ->>'fanNumber' \"fanNumber\" ",
			});
		}
		// The base merge receives the flag too, so it can tell raw hourly rows from merged ones.
		super.dataMerge(properties, groupBy, startTimeToSplit, endTimeToSplit, dataMergeDate, date, classOfT,
				classOfN, isFanHourClass);
	}

	
}
