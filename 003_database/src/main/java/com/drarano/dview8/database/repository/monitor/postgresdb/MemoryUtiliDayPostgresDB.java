/*
 * Reads, writes and deletes daily memory utilisation records stored as JSON documents in
 * DView8_MemoryUtili_Day. The queries share one pattern: optional filters on deviceId and
 * createTime go into a SqlConditionBuilder, with dates first turned into text by the same ISO-8601
 * pattern. The resulting WHERE clause and parameters then feed either the inherited executeQuery
 * or a hand-bound PreparedStatement. The aggregate queries compute averages in SQL and copy the
 * result columns into new MemoryUtiliDay objects. Plain inserts and deletes pass straight to the
 * inherited base class.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.MemoryUtiliDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.MemoryUtiliDayPersistence;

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
public class MemoryUtiliDayPostgresDB extends DViewPersistencePostgresDB<MemoryUtiliDay, String> implements MemoryUtiliDayPersistence {

	@Override
	public void removeByDate(Date date) {
		super.deleteByCreateTime(date);
	}

	@Override
	public List<MemoryUtiliDay> selectMemoryByDeviceIdAndTime(String deviceId, Date startDate, Date endDate) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
		// pattern includes milliseconds and a UTC offset, and it must match the stored createTime
		// text for the comparisons and the text sort to follow time order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		// String[] keys hash by identity, so the two createTime entries stay separate keys. A null
		// argument adds no filter, so passing all nulls queries the whole table.
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		// Only null is skipped here, unlike the Utils.isEmpty check that the grouped query uses.
		if (deviceId != null) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}		
		if (startDate != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
		}		
		if (endDate != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
		}
		
		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(conditions);
		
		String whereCondition = sqlBuilder.getWhereClause();		
		Object[] pms = sqlBuilder.getParameters();
		
		String sql = " SELECT document FROM DView8_MemoryUtili_Day " + whereCondition
				+ " ORDER BY document ->> 'createTime' ASC ";
		
		return super.executeQuery(new ArrayList(), sql, pms);		
	}

	@Override
	public List<MemoryUtiliDay> selectMemoryGroupDeviceIdAndUnitId(String deviceId, Date startDate, Date endDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if (!Utils.isEmpty(deviceId)) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}		
		if (startDate != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
		}		
		if (endDate != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
		}
		
		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(conditions);
		
		String whereCondition = sqlBuilder.getWhereClause();		
		Object[] pms = sqlBuilder.getParameters();
		
		// Averages avgValue per device, unit and exact createTime text. For example, two rows that
		// share all three, with avgValue 40 and 60, come back as one row with 50.
		String sql = "SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) AS avgValue, " + 
				" document->>'deviceId' deviceId, " + 
				" document->>'unitId' unitId, " + 
				" document->>'createTime' createTime " + 
				" FROM DView8_MemoryUtili_Day " + whereCondition + 
				" GROUP BY document->>'deviceId', document->>'unitId', document->>'createTime' " + 
				" ORDER BY createTime ASC ";
				 
    	List<MemoryUtiliDay> list = new ArrayList<MemoryUtiliDay>();
	    try (Connection conn = super.getPostgresConnectionObj().getConn();PreparedStatement pstmt = conn.prepareStatement(sql);){
	    	for (int j = 0;j<pms.length;j++) {
	    		pstmt.setObject(j+1, pms[j]);
	    	}
	        ResultSet rs = pstmt.executeQuery();
	        while(rs.next()) {
	        	MemoryUtiliDay memoryUtiliDay = new MemoryUtiliDay();
	        	memoryUtiliDay.setDeviceId(rs.getString("deviceId"));
	        	// A missing unitId becomes 0, because JDBC getLong returns 0 for SQL NULL.
	        	memoryUtiliDay.setUnitId(rs.getLong("unitId"));
	        	// Parsing with the same pattern needs the stored createTime in that format. A
	        	// ParseException ends the loop and returns the rows built so far.
	        	memoryUtiliDay.setCreateTime(sdf.parse(rs.getString("createTime")));
	        	memoryUtiliDay.setAvgValue(rs.getDouble("avgValue"));
	        	list.add(memoryUtiliDay);
	        }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }

		return list;
	}

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] {"deviceId", "in"}, deviceIds);

		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(conditions);

		String whereCondition = sqlBuilder.getWhereClause();
		Object[] pms = sqlBuilder.getParameters();
	
		// Returns whatever deleteByCondition reports for the clause that matches any of the given
		// device ids.
		return super.deleteByCondition(whereCondition, pms);
	}

	@Override
	public void adds(List<MemoryUtiliDay> list) {
		super.batchInsert(list);
	}

	@Override
	public void removeMigrationData() {
		// ~* is a case-insensitive regex match, so it selects the deviceIds that begin with
		// 000000- and end with -000000.
		String sql = " SELECT document FROM DView8_MemoryUtili_Day "
                + " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
		
		List<MemoryUtiliDay> lastList = super.executeQuery(new ArrayList(), sql);
		// Each matching document is removed by its own deleteById call, so the number of deletes
		// grows with the number of matches.
		for (MemoryUtiliDay memoryUtiliDay : lastList) {
			super.deleteById(memoryUtiliDay.getId());
		}
	}

	@Override
	public List<MemoryUtiliDay> queryMonitor(List<String> deviceIds, Date startDate, Date endDate, String ...fields) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		// An empty device list drops the device filter and returns matching rows for every device.
		if (!Utils.isEmpty(deviceIds)) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}		
		if (startDate != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
		}		
		if (endDate != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
		}
		
		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(conditions);
		
		String whereCondition = sqlBuilder.getWhereClause();		
		Object[] pms = sqlBuilder.getParameters();
		
		String sql = " SELECT document FROM DView8_MemoryUtili_Day " + whereCondition
				+ " ORDER BY document ->> 'createTime'";
		
		// The varargs field names are copied into the list argument that the other queries fill
		// with an empty list.
		List realFields = new ArrayList();
		for (String field : fields) {
			realFields.add(field);
		}
		
		return super.executeQuery(realFields, sql, pms);	
	}

	@Override
	public List<MemoryUtiliDay> selectMonitorTopN(List<String> deviceIds, Date startDate, Date endDate, Integer topN) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		if (!Utils.isEmpty(deviceIds)) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}		
		if (startDate != null) {
			conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
		}		
		if (endDate != null) {
			conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
		}
		
		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(conditions);
		
		String whereCondition = sqlBuilder.getWhereClause();		
		Object[] pms = sqlBuilder.getParameters();
		
		// Averages each memory figure per device and puts the devices with the highest average
		// avgValue first.
		String sql = "SELECT AVG(CAST(document->>'avgValue' AS DECIMAL)) AS avgValue, " + 
				" AVG(CAST(document->>'totalTotalMemory' AS DECIMAL)) AS totalTotalMemory, " + 
				" AVG(CAST(document->>'totalUsedMemory' AS DECIMAL)) AS totalUsedMemory, " + 
				" AVG(CAST(document->>'totalFreeMemory' AS DECIMAL)) AS totalFreeMemory, " + 
				" document->>'deviceId' deviceId " + 
				" FROM DView8_MemoryUtili_Day " + whereCondition + 
				" GROUP BY document->>'deviceId' " + 
				" ORDER BY avgValue DESC " + 
				" LIMIT " + topN;
				 
    	List<MemoryUtiliDay> list = new ArrayList<MemoryUtiliDay>();
	    try (Connection conn = super.getPostgresConnectionObj().getConn();PreparedStatement pstmt = conn.prepareStatement(sql);){
	    	for (int j = 0;j<pms.length;j++) {
	    		pstmt.setObject(j+1, pms[j]);
	    	}
	        ResultSet rs = pstmt.executeQuery();
	        while(rs.next()) {
	        	MemoryUtiliDay memoryUtiliDay = new MemoryUtiliDay();
	        	memoryUtiliDay.setDeviceId(rs.getString("deviceId"));
	        	memoryUtiliDay.setTotalTotalMemory(rs.getLong("totalTotalMemory"));
	        	memoryUtiliDay.setTotalUsedMemory(rs.getLong("totalUsedMemory"));
	        	memoryUtiliDay.setTotalFreeMemory(rs.getLong("totalFreeMemory"));
	        	memoryUtiliDay.setAvgValue(rs.getDouble("avgValue"));
	        	list.add(memoryUtiliDay);
	        }
        } catch (SQLException e) {
            // SQL failures are printed, and the devices read before the failure are returned.
            e.printStackTrace();
        }

		return list;	}

}
