/*
 * Stores and queries daily temperature documents in DView8_Temperature_Day. Plain lookups put an
 * optional device and createTime bounds into a condition map, let SqlConditionBuilder render the
 * where clause and parameters, and use the inherited executeQuery to map documents back. The two
 * aggregate queries instead run their SQL over a raw JDBC connection from
 * getPostgresConnectionObj. They bind the same parameters by position and fill TemperatureDay
 * objects column by column, because their rows are computed values rather than stored documents.
 * Removal works by device list, by creation time through the base class, or by the device-id
 * pattern of migration data.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.TemperatureDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.TemperatureDayPersistence;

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
public class TemperatureDayPostgresDB extends DViewPersistencePostgresDB<TemperatureDay, String>
		implements TemperatureDayPersistence {

	@Override
	public void removeByDate(Date endDate) {
		// Passes endDate unchanged to the inherited deleteByCreateTime.
		super.deleteByCreateTime(endDate);
	}
	
	@Override
	public List<TemperatureDay> selectTemperatureByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		// Time bounds are formatted as text with milliseconds and a zone offset, the same pattern
		// the grouping query uses to parse createTime back.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		Map<Object[], Object> conditionMap = new HashMap<>();
		
		// Each filter is optional: a null deviceId, startTime or endTime simply leaves that
		// condition out.
		if (deviceId != null) {
			conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);	
		}
		
		if (startTime != null) {
			conditionMap.put(new String[] {"createTime", "greaterEqual"}, sdf.format(startTime));
		}
		
		if (endTime != null) {
			conditionMap.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}
		
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT document FROM DView8_Temperature_Day " + whereClause
				+ " ORDER BY document ->> 'createTime' ASC";

		return super.executeQuery(new ArrayList<>(), sql, parameters);
	}
	
	@Override
	public List<TemperatureDay> selectTemperatureGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		Map<Object[], Object> conditionMap = new HashMap<>();
		
		// Here Utils.isEmpty, not a null check, decides whether the device filter is added.
		if (!Utils.isEmpty(deviceId)) {
			conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);	
		}
		
		if (startTime != null) {
			conditionMap.put(new String[] {"createTime", "greaterEqual"}, sdf.format(startTime));
		}
		
		if (endTime != null) {
			conditionMap.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}
		
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// The GROUP BY includes createTime, so AVG only merges rows that share device, unit,
		// temperature id and the exact same createTime text. Rows at different times stay
		// separate.
		String sql = " SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) avgValue, "
				+ " document ->> 'deviceId' deviceId, "
				+ " document ->> 'unitId' unitId, "
				+ " document ->> 'temperatureId' temperatureId, "
				+ " document ->> 'createTime' createTime "
				+ " FROM DView8_Temperature_Day " + whereClause
				+ " GROUP BY document ->> 'deviceId', document ->> 'unitId' , document ->> 'temperatureId', document ->> 'createTime' "
		        + " ORDER BY document ->> 'createTime' ASC ";
		
		List<TemperatureDay> temperatureDays = new ArrayList<TemperatureDay>();
		
		// The connection and statement close through try-with-resources, and closing a statement
		// also closes its ResultSet.
		try (Connection conn = super.getPostgresConnectionObj().getConn();
	             PreparedStatement statement = conn.prepareStatement(sql)) {
	            // JDBC parameters are 1-based, so parameters[0] binds to the first ? in the where
	            // clause.
	            for (int i = 0; i < parameters.length; i++) {
	                statement.setObject(i + 1, parameters[i]);
	            }
	            ResultSet resultSet = statement.executeQuery();
	            while (resultSet.next()) {
	            	TemperatureDay temperatureDay = new TemperatureDay();
	    			// The getDouble call returns 0.0 when the average is SQL NULL.
	    			temperatureDay.setAvgValue(resultSet.getDouble("avgValue"));
	    			temperatureDay.setDeviceId(resultSet.getString("deviceId"));
	    			temperatureDay.setUnitId(resultSet.getLong("unitId"));
	    			temperatureDay.setTemperatureId(resultSet.getLong("temperatureId"));
	    			// Parsing uses the same sdf as the bounds, so a createTime stored in another
	    			// pattern raises ParseException.
	    			temperatureDay.setCreateTime(sdf.parse(resultSet.getString("createTime")));
	    			temperatureDays.add(temperatureDay);
	            }
	        } catch (SQLException | ParseException e) {
	            // Errors are printed, not thrown. The caller receives the rows read before the
	            // failure, or an empty list.
	            e.printStackTrace();
	        }
		
		return temperatureDays;
	}
	
	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		// Empty input returns 0 before any SQL is built.
		if (Utils.isEmpty(deviceIds)) {
			return 0;
		}

		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		return super.deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
	}

	@Override
	public void adds(List<TemperatureDay> temperatureDays) {
		super.batchInsert(temperatureDays);
	}
	
	@Override
	public void removeMigrationData() {
        String sql = " SELECT document "
        		+ "FROM DView8_Temperature_Day "
                + " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";

        List<TemperatureDay> temperatureDays = super.executeQuery(new ArrayList<>(), sql);
        
        for (TemperatureDay temperatureDay : temperatureDays) {
        	super.deleteById(temperatureDay.getId());
        }
	}

	@Override
	public List<TemperatureDay> queryTemperatureByDeviceIdAndTime(List<String> deviceIds,
			Date unitTemperatureHistoryBegin, Date unitTemperatureHistoryEnd, String... fields) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		Map<Object[], Object> conditionMap = new HashMap<>();
		
		// Unlike queryDayMonitorTopN, an empty id list drops the device filter rather than being
		// sent as an in condition.
		if (!Utils.isEmpty(deviceIds)) {
			conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		
		if (unitTemperatureHistoryBegin != null) {
			conditionMap.put(new String[] {"createTime", "greaterEqual"}, sdf.format(unitTemperatureHistoryBegin));
		}
		
		if (unitTemperatureHistoryEnd != null) {
			conditionMap.put(new String[] { "createTime", "lessEqual" }, sdf.format(unitTemperatureHistoryEnd));
		}
		
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT document FROM DView8_Temperature_Day " + whereClause
		+ " ORDER BY document ->> 'createTime'";

		List<String> selectCols = new ArrayList<>();
		for (String field : fields) {
			selectCols.add(field);
		}
		
		// The fields become executeQuery's column list, in the caller's order.
		return super.executeQuery(selectCols, sql, parameters);
	}
	
	@Override
	public List<TemperatureDay> queryDayMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer top) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		Map<Object[], Object> conditionMap = new HashMap<>();
		
		// Only a null deviceIds drops the filter; an empty list still reaches the builder as an in
		// condition.
		if (deviceIds != null) {
			conditionMap.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		
		if (startTime != null) {
			conditionMap.put(new String[] {"createTime", "greaterEqual"}, sdf.format(startTime));
		}
		
		if (endTime != null) {
			conditionMap.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}
		
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditionMap);

		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sql = " SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) avgValue, "
				+ " document ->> 'deviceId' deviceId "
				+ " FROM DView8_Temperature_Day "
				+ whereClause
				+ " GROUP BY document ->> 'deviceId' "
		        + " ORDER BY avgValue DESC "
		        + " LIMIT " + top;

		List<TemperatureDay> temperatureDays = new ArrayList<TemperatureDay>();
		
		try (Connection conn = super.getPostgresConnectionObj().getConn();
	             PreparedStatement statement = conn.prepareStatement(sql)) {
	            for (int i = 0; i < parameters.length; i++) {
	                statement.setObject(i + 1, parameters[i]);
	            }
	            ResultSet resultSet = statement.executeQuery();
	            while (resultSet.next()) {
	            	TemperatureDay temperatureDay = new TemperatureDay();
	    			// Only avgValue and deviceId are set; the other TemperatureDay fields keep
	    			// their defaults.
	    			temperatureDay.setAvgValue(resultSet.getDouble("avgValue"));
	    			temperatureDay.setDeviceId(resultSet.getString("deviceId"));
	    			temperatureDays.add(temperatureDay);
	            }
	        } catch (SQLException e) {
	            e.printStackTrace();
	        }
		
		return temperatureDays;
	}

}
