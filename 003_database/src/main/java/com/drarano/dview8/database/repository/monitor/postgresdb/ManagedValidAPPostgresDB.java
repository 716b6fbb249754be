/*
 * Stores and queries managed valid AP records kept as JSON documents in the DView8_ManagedValidAP
 * table, grouped by the switch they belong to. Each method either passes straight to the inherited
 * persistence base or builds its own SQL. Hand-built SQL takes a WHERE clause and its positional
 * parameters from a SqlConditionBuilder and binds them to a PreparedStatement on a connection from
 * the shared PostgreSQL connection holder.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.ManagedValidAP;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.ManagedValidAPPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ManagedValidAPPostgresDB extends DViewPersistencePostgresDB<ManagedValidAP, String> implements ManagedValidAPPersistence {

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		// A list that Utils.isEmpty treats as empty returns 0 without touching the database.
		if(Utils.isEmpty(deviceIds)) {
			return 0;
		}
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] {"switchId", "in"}, deviceIds);

		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(conditions);

		String whereCondition = sqlBuilder.getWhereClause();
		Object[] pms = sqlBuilder.getParameters();
	
	    // RETURNING * makes the DELETE yield one row per deleted record, so counting the rows from
	    // executeQuery gives the delete count: three matching records give 3.
	    String sql = " DELETE FROM DView8_ManagedValidAP " + whereCondition + " RETURNING *";

        int i = 0;
	    try (Connection conn = super.getPostgresConnectionObj().getConn();PreparedStatement pstmt = conn.prepareStatement(sql);){
	    	// Builder parameters are bound in order to the 1-based JDBC placeholders.
	    	for (int j = 0;j<pms.length;j++) {
	    		pstmt.setObject(j+1, pms[j]);
	    	}
	        ResultSet rs = pstmt.executeQuery();
	        while(rs.next()) {
	        	i++;
	        }
	    } catch (SQLException e) {
	        // On SQLException the trace is printed and the count reached so far is returned
	        // instead of throwing.
	        e.printStackTrace();
	    }
	    
        return i;
	}

	@Override
	public List<ManagedValidAP> selectBySwitchId(String switchId) {
		// The PostgreSQL JDBC driver sends ?? as the jsonb ? existence operator, testing the
		// switchId value for the given string; the last ? is the bind parameter.
		String sql = " SELECT document FROM DView8_ManagedValidAP "
                + " WHERE document -> 'switchId' ?? ?";
		
		return super.executeQuery(new ArrayList(), sql, switchId);		
	}

	@Override
	public List<Map<String, Object>> countManagedApByDevice(List<String> deviceIds) {
		
		Map<String[], Object> conditions = new HashMap<String[], Object>();
		conditions.put(new String[] {"switchId", "in"}, deviceIds);

		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(conditions);

		String whereCondition = sqlBuilder.getWhereClause();
		Object[] pms = sqlBuilder.getParameters();
		
		// Counts records per switchId and lists the switches with the most records first; each
		// result map holds devicesNum and switchId.
		String sql = " SELECT COUNT(document->>'switchId') devicesNum, document->> 'switchId' switchId  FROM DView8_ManagedValidAP "
                 + whereCondition
                 + " GROUP BY document->> 'switchId'  ORDER BY devicesNum DESC ";
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	    try (Connection conn = super.getPostgresConnectionObj().getConn();PreparedStatement pstmt = conn.prepareStatement(sql)) {
	    	for (int j = 0;j<pms.length;j++) {
	    		pstmt.setObject(j+1, pms[j]);
	    	}
	        ResultSet rs = pstmt.executeQuery();
	        while(rs.next()) {
	        	Map<String, Object> map = new HashMap<String, Object>();
	        	map.put("devicesNum", rs.getInt("devicesNum"));
	        	map.put("switchId", rs.getString("switchId"));
	        	list.add(map);
	        }
        } catch (SQLException e) {
            e.printStackTrace();
        }
		
		return list;
	}

	@Override
	public int updates(List<ManagedValidAP> list) {
		return super.batchUpdateById(list);		
	}

}
