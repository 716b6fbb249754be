/*
 * Reads and deletes daily fan records kept as JSON documents in one table, either returning whole
 * documents or averaging avgSpeed over groups of device, unit, fan and timestamp. Each query
 * builds a map keyed by a field/operator pair, and SqlConditionBuilder turns it into a WHERE
 * clause and a matching parameter array that is bound in order. The whole-document queries hand
 * the SQL and parameters to the inherited executeQuery. The aggregate queries read the ResultSet
 * themselves, print SQL and date-parse errors, and return the rows read so far, while deletes go
 * to base-class helpers.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.FanDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.FanDayPersistence;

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
public class FanDayPostgresDB extends DViewPersistencePostgresDB<FanDay,String> implements FanDayPersistence {
	
	@Override
	public void removeByDate(Date dateTime) {
		super.deleteByCreateTime(dateTime);
	}
	
	@Override
	public List<FanDay> selectFanByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		// A null deviceId or date just drops that condition, and deviceId uses equal rather than
		// in because a single id is given.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditionsMap = new HashMap<>();
        if (deviceId != null) {
            conditionsMap.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (startTime != null) {
			String timeString = sdf.format(startTime);
			conditionsMap.put(new String[]{"createTime", "greaterEqual"}, timeString);
        }
        if (endTime != null) {
			String timeString = sdf.format(endTime);
			conditionsMap.put(new String[]{"createTime", "lessEqual"}, timeString);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);

        String whereClause = builder.getWhereClause();
        Object[] sqlParams = builder.getParameters();

        Map<String, String > sortMap = new HashMap<>();
        sortMap.put("createTime","ASC");
        // The ORDER BY text comes from the inherited sqlSortString with createTime ascending; the
        // two nulls are passed as they stand.
        String sortString = sqlSortString(sortMap, null, null);
        String selectString = " SELECT document FROM DView8_Fan_Day " + whereClause + sortString;

		return executeQuery(new ArrayList<String>(),selectString,sqlParams);
	}

	@Override
	public List<FanDay> selectFanGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditionsMap = new HashMap<>();
		if (deviceId != null) {
			conditionsMap.put(new String[]{"deviceId", "equal"}, deviceId);
		}
		if (startTime != null) {
			String timeString = sdf.format(startTime);
			conditionsMap.put(new String[]{"createTime", "greaterEqual"}, timeString);
		}
		if (endTime != null) {
			String timeString = sdf.format(endTime);
			conditionsMap.put(new String[]{"createTime", "lessEqual"}, timeString);
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionsMap);
		String whereClause = builder.getWhereClause();
		Object[] sqlParams = builder.getParameters();
		// avgSpeed is averaged per device, unit, fan and createTime, and rows differing in any of
		// these stay separate; e.g. two rows of one fan at the same time with 1000 and 1200 give
		// 1100.
		String selectString = "SELECT AVG(CAST(document->>'avgSpeed' AS DECIMAL)) AS avgSpeed, "+
							  " document->>'deviceId' deviceId, "+
							  " document->>'unitId' unitId, "+
							  " document->>'fanId' fanId, "+
							  " document->>'createTime' createTime "+
							  " FROM DView8_Fan_Day " + whereClause +
				              " GROUP BY document->>'deviceId', document->>'unitId', document->>'fanId', document->>'createTime' "+
							  " ORDER BY createTime ASC ";

		List<FanDay> fanDayList = new ArrayList<>();
		try (Connection connection = this.getPostgresConnectionObj().getConn();
			 PreparedStatement statement = connection.prepareStatement(selectString)) {
			for (int i = 0; i < sqlParams.length; i++) {
				statement.setObject(i+1,sqlParams[i]);
			}
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				FanDay fanDay = new FanDay();
				fanDay.setDeviceId(resultSet.getString("deviceId"));
				// unitId and fanId must be numeric text, or Long.parseLong throws
				// NumberFormatException, which leaves the method because only SQLException and
				// ParseException are caught.
				fanDay.setUnitId(Long.parseLong(resultSet.getString("unitId")));
				fanDay.setFanId(Long.parseLong(resultSet.getString("fanId")));
				fanDay.setAvgSpeed(resultSet.getDouble("avgSpeed"));
				// The createTime text must match the formatter's pattern; a ParseException ends
				// the loop, and the rows read so far are returned.
				fanDay.setCreateTime(sdf.parse(resultSet.getString("createTime")));
				fanDayList.add(fanDay);
			}
		} catch (SQLException | ParseException e) {
			e.printStackTrace();
		}
		return fanDayList;
	}

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
		Map<String[], Object >conditionsMap= new HashMap();
		// Every id in the list goes into one in-condition, and the base delete helper's result is
		// returned as a long.
		conditionsMap.put(new String[]{"deviceId","in"},deviceIds);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionsMap);
		String whereClause = builder.getWhereClause();
		Object[] sqlParams = builder.getParameters();
        return deleteByCondition(whereClause,sqlParams);
    }

	@Override
	public List<FanDay> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer number) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditionsMap = new HashMap<>();
		// When Utils.isEmpty reports the id list empty, no device condition is added and the query
		// spans all devices.
		if (!Utils.isEmpty(deviceIds)) {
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
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionsMap);
		String whereClause = builder.getWhereClause();
		Object[] sqlParams = builder.getParameters();

		// Groups by device and createTime and orders newest first, so the limit keeps the latest
		// groups rather than the fastest; e.g. number 10 returns at most the ten most recent
		// device/time averages.
		String selectString = "SELECT "+
				"AVG(CAST(document->>'avgSpeed' AS DECIMAL)) AS avgSpeed, "+
				" document->>'deviceId' deviceId, "+
				" document->>'createTime' createTime "+
				" FROM DView8_Fan_Day " + whereClause +
				" GROUP BY document->>'deviceId', document->>'createTime' "+
				" ORDER BY createTime DESC "+
				" LIMIT " + number;

		List<FanDay> fanDayList = new ArrayList<>();
		try (Connection connection = this.getPostgresConnectionObj().getConn();
			 PreparedStatement statement = connection.prepareStatement(selectString)) {
			for (int i = 0; i < sqlParams.length; i++) {
				statement.setObject(i+1,sqlParams[i]);
			}
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				FanDay fanDay = new FanDay();
				fanDay.setDeviceId(resultSet.getString("deviceId"));
				// unitId and fanId are not selected here, so they stay unset on each FanDay.
				fanDay.setAvgSpeed(resultSet.getDouble("avgSpeed"));
				fanDay.setCreateTime(sdf.parse(resultSet.getString("createTime")));
				fanDayList.add(fanDay);
			}
		} catch (SQLException | ParseException e) {
			e.printStackTrace();
		}
		return fanDayList;
	}

	@Override
	public List<FanDay> queryFanByDeviceIdAndTime(List<String> deviceIds, Date startTime, Date endTime, String... sortColumns) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditionsMap = new HashMap<>();
		if (!Utils.isEmpty(deviceIds)) {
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
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionsMap);
		String whereClause = builder.getWhereClause();
		Object[] sqlParams = builder.getParameters();

		List<String> sortList = new ArrayList<>();
		// Each requested sort column is copied into the list handed to executeQuery; the SQL text
		// itself orders by the createTime field.
		for (String sortcolumn:sortColumns){
			sortList.add(sortcolumn);
		}

		String selectString = " SELECT document FROM DView8_Fan_Day " + whereClause + " ORDER BY document ->> 'createTime'";
		return executeQuery(sortList,selectString,sqlParams);
	}

}
