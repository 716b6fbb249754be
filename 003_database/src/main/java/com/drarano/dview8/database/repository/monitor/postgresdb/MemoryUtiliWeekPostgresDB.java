/*
 * Queries and deletes MemoryUtiliWeek records stored as JSON documents in table
 * DView8_MemoryUtili_Week, building on the inherited DViewPersistencePostgresDB helpers. Filtered
 * reads collect conditions into a map. SqlConditionBuilder turns that map into a WHERE clause plus
 * positional parameters, which is appended to fixed SQL. Whole-document reads go through
 * executeQuery. The two aggregate reads open a connection themselves and copy the averaged columns
 * onto new MemoryUtiliWeek objects by hand. Time bounds are written as text in the same ISO-8601
 * pattern that the grouped read uses to parse createTime back.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.MemoryUtiliWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.MemoryUtiliWeekPersistence;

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
 * @Description : Postgres 全体性能监视 内存 week 数据库处理类
 */
@Component
public class MemoryUtiliWeekPostgresDB extends DViewPersistencePostgresDB<MemoryUtiliWeek, String> implements MemoryUtiliWeekPersistence {

	/**
	 * Delegates to the inherited createTime-based delete; which rows the given date selects is
	 * decided there.
	 */
	@Override
	public void removeByDate(Date date) {
		super.deleteByCreateTime(date);
	}

	@Override
	public List<MemoryUtiliWeek> selectMemoryByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
		// Bounds are sent as text in this pattern, with milliseconds and an offset, because
		// createTime is read out of the JSON document as text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	    // The keys are String arrays, which hash by identity, so both createTime entries stay
	    // separate even though they name the same field. A null argument leaves its condition out,
	    // and with all three null no condition is added.
	    Map<String[], Object> conditions = new HashMap<>();
	    {
	        // Only null skips the device filter here. An empty string is still matched as a device
	        // id, unlike in selectMemoryGroupDeviceIdAndUnitId.
	        if (deviceId != null) conditions.put(new String[] {"deviceId", "equal"}, deviceId);
	        if (startTime != null) conditions.put(new String[] {"createTime", "greaterEqual"}, sdf.format(startTime));
	        if (endTime != null) conditions.put(new String[] {"createTime", "lessEqual"}, sdf.format(endTime));
	    }

	    SqlConditionBuilder builder = new SqlConditionBuilder();
	    builder.addConditions(conditions);

	    String whereClause = builder.getWhereClause();
	    Object[] joinValues = builder.getParameters();
	    
		// The ->> operator yields text, so rows are ordered lexicographically by createTime. This
		// matches time order only while every stored value uses this layout and the same offset.
		String sql = 
				" SELECT document FROM DView8_MemoryUtili_Week "
				+ whereClause
				+ " ORDER BY document ->> 'createTime' ASC ";
		
		List<Object> fields = new ArrayList<>();
		return executeQuery(fields, sql, joinValues);
	}

	@Override
	public List<MemoryUtiliWeek> selectMemoryGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
		// The same pattern later parses createTime from each result row, so a stored value in
		// another layout makes the parse fail.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		Map<String[], Object> conditions = new HashMap<>();
	    {
	        // Utils.isEmpty decides here, so an empty device id also drops the device filter.
	        if (!Utils.isEmpty(deviceId)) conditions.put(new String[] {"deviceId", "equal"}, deviceId);
	        if (startTime != null) conditions.put(new String[] {"createTime", "greaterEqual"}, sdf.format(startTime));
	        if (endTime != null) conditions.put(new String[] {"createTime", "lessEqual"}, sdf.format(endTime));
	    }

	    SqlConditionBuilder builder = new SqlConditionBuilder();
	    builder.addConditions(conditions);

	    String whereClause = builder.getWhereClause();
	    Object[] joinValues = builder.getParameters();
	    
		// Groups by device, unit and the exact createTime text, so AVG only merges documents that
		// share all three. For example, two documents with avgValue 40 and 60 under the same key
		// yield 50. ORDER BY createTime refers to the output alias and again compares text.
		String sql = 
				"SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) avgValue,"
				+ " document->>'deviceId' deviceId, "
				+ " document->>'unitId' unitId, "
				+ " document->>'createTime' createTime "
				+ " FROM DView8_MemoryUtili_Week "
				+ whereClause
				+ " GROUP BY document->>'deviceId', document->>'unitId', document->>'createTime' "
				+ " ORDER BY createTime ASC ";
		
		List<MemoryUtiliWeek> result = new ArrayList<>();
		// Try-with-resources closes the statement and connection. The builder's parameters are
		// bound in the order it produced them, with index i going to placeholder i + 1.
		try (Connection conn = getPostgresConnectionObj().getConn();
		     PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < joinValues.length; i++) {
                stmt.setObject(i + 1, joinValues[i]);
            }
            
            ResultSet rs = stmt.executeQuery();
            
            while(rs.next()) {
            	MemoryUtiliWeek memoryUtiliWeek = new MemoryUtiliWeek();
            	memoryUtiliWeek.setAvgValue(rs.getDouble("avgValue"));
            	memoryUtiliWeek.setDeviceId(rs.getString("deviceId"));
            	// unitId arrives as JSON text and is converted to a long by the driver.
            	memoryUtiliWeek.setUnitId(rs.getLong("unitId"));
            	// A createTime that does not fit the pattern throws ParseException, which ends the
            	// loop.
            	memoryUtiliWeek.setCreateTime(sdf.parse(rs.getString("createTime")));
            	result.add(memoryUtiliWeek);
            }
        } catch (SQLException | ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		Map<String[], Object> conditions = new HashMap<>();
	    {
	        // The list is added without an emptiness check, so null or empty input is handled by
	        // SqlConditionBuilder and deleteByCondition. The returned count comes straight from
	        // deleteByCondition.
	        conditions.put(new String[] {"deviceId", "in"}, deviceIds);
	    }

	    SqlConditionBuilder builder = new SqlConditionBuilder();
	    builder.addConditions(conditions);
	    
	    return deleteByCondition(builder.getWhereClause(), builder.getParameters());
	}

	@Override
	public void adds(List<MemoryUtiliWeek> t) {
		super.batchInsert(t);
	}

	@Override
	public void removeMigrationData() {
		// ~* is PostgreSQL's case-insensitive regex match. The pattern is anchored at both ends,
		// so it matches ids that start with 000000- and end with -000000; the lazy .*? behaves
		// like .* here. No parameters are bound.
		String sql = 
                " SELECT document FROM DView8_MemoryUtili_Week  WHERE document ->> 'deviceId' ~* "
                + "'^000000-.*?-000000$'" 
                ;

		List<Object> fields = new ArrayList<>();
        List<MemoryUtiliWeek> temperatures = executeQuery(fields, sql);
        
        String id = null;
        // All matches are read first, then each is deleted with its own deleteById call, one
        // statement per document.
        for (MemoryUtiliWeek temperature : temperatures) {
        	id = temperature.getId();
        	super.deleteById(id);
        }
	}

    @Override
    public List<MemoryUtiliWeek> queryMonitor(List<String> deviceIds, Date startTime, Date endTime, String... fields) {
    	SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" );

        List<Object> selectFields = new ArrayList<Object>();

    	// The requested field names are copied into a List<Object> because executeQuery takes that
    	// type. Empty varargs yield an empty list.
    	for (String field : fields) {
    		selectFields.add(field);
    	}
    	
    	Map<String[], Object> conditions = new HashMap<>();
		{
			// When Utils.isEmpty reports the list empty, no device condition is added, so the time
			// bounds alone filter the rows.
			if (!Utils.isEmpty(deviceIds)) conditions.put( new String[] {"deviceId", "in"}, deviceIds );
	        if (startTime != null) conditions.put(new String[] {"createTime", "greaterEqual"}, sdf.format(startTime));
	        if (endTime != null) conditions.put(new String[] {"createTime", "lessEqual"}, sdf.format(endTime));
			
		}
    	
    	SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);

        String whereClause = builder.getWhereClause();
        Object[] joinValues = builder.getParameters();
    	
    	// No direction is given, so PostgreSQL's default ascending order applies, again on the
    	// text value.
    	String sql = 
                " SELECT document FROM DView8_MemoryUtili_Week "
                + whereClause
                + " ORDER BY document ->> 'createTime'"
                ;
    	
		List<MemoryUtiliWeek> list = executeQuery(selectFields, sql, joinValues);
        
        return list;
    }
    
    @Override
	public List<MemoryUtiliWeek> selectMonitorTopN( List<String> deviceIds, Date startTime, Date endTime, Integer topN ) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		Map<String[], Object> conditions = new HashMap<>();
	    {
	        if (!Utils.isEmpty(deviceIds)) conditions.put(new String[] {"deviceId", "in"}, deviceIds);
	        if (startTime != null) conditions.put(new String[] {"createTime", "greaterEqual"}, sdf.format(startTime));
	        if (endTime != null) conditions.put(new String[] {"createTime", "lessEqual"}, sdf.format(endTime));
	    }

	    SqlConditionBuilder builder = new SqlConditionBuilder();
	    builder.addConditions(conditions);

	    String whereClause = builder.getWhereClause();
	    Object[] joinValues = builder.getParameters();

		// Averages avgValue and the three memory totals per device over the range and keeps the
		// topN devices with the highest average. For example, a device with weekly avgValue 30 and
		// 50 ranks by 40. topN is concatenated rather than bound, and PostgreSQL treats LIMIT null
		// as no limit. In DESC order PostgreSQL puts null averages first.
		String sql = 
				"SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) AS avgValue, "
				+ " AVG(CAST(document->>'totalTotalMemory' AS DECIMAL)) AS totalTotalMemory, "
				+ " AVG(CAST(document->>'totalUsedMemory' AS DECIMAL)) AS totalUsedMemory, "
				+ " AVG(CAST(document->>'totalFreeMemory' AS DECIMAL)) AS totalFreeMemory, "
				+ " document->>'deviceId' deviceId "
				+ " FROM DView8_MemoryUtili_Week "
				+ whereClause
				+ " GROUP BY document->>'deviceId' "
				+ " ORDER BY avgValue DESC "
				+ " LIMIT " + topN;

		List<MemoryUtiliWeek> result = new ArrayList<>();
		try (Connection conn = getPostgresConnectionObj().getConn();
		     PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < joinValues.length; i++) {
                stmt.setObject(i + 1, joinValues[i]);
            }

            ResultSet rs = stmt.executeQuery();

            while(rs.next()) {
            	MemoryUtiliWeek memoryUtiliWeek = new MemoryUtiliWeek();
            	memoryUtiliWeek.setDeviceId(rs.getString("deviceId"));
            	// The averaged totals are read with getLong, while avgValue keeps its fraction
            	// through getDouble.
            	memoryUtiliWeek.setTotalTotalMemory(rs.getLong("totalTotalMemory"));
            	memoryUtiliWeek.setTotalUsedMemory(rs.getLong("totalUsedMemory"));
            	memoryUtiliWeek.setTotalFreeMemory(rs.getLong("totalFreeMemory"));
            	memoryUtiliWeek.setAvgValue(rs.getDouble("avgValue"));
            	result.add(memoryUtiliWeek);
            }
        } catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}
}
