/*
 * Stores alarm rule definitions as JSON documents in a PostgreSQL table and reads each rule's
 * categoryId out of the jsonb document column. Most queries build their WHERE clause with
 * SqlConditionBuilder from a map keyed by a field-and-operator array, then pass the SQL and its
 * parameters to inherited helpers such as executeQuery, count, deleteByCondition and deleteAll.
 * Three methods run raw JDBC instead; they print any SQLException and go on with the rows read
 * before the failure.
 */
package com.drarano.dview8.database.repository.alarm.postgres;

import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.alarm.AlarmRuleDefinePersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.stereotype.Component;

@Component
public class AlarmRuleDefinePostgresDB extends DViewPersistencePostgresDB<AlarmRuleDefine, String> implements AlarmRuleDefinePersistence {

	@Override
	public AlarmRuleDefine update(AlarmRuleDefine model) {
		// Turns the whole model into a column map and updates the row whose id matches the model's
		// id.
		Map<String, Object> updateData = super.bean2Map(model);
		return super.updateById(model.getId(), updateData);
	}

	@Override
	public AlarmRuleDefine selectByCategoryId(String categoryId) {
		String sql = "SELECT * FROM DView8_AlarmRuleDefine WHERE jsonb_extract_path_text(document, 'categoryId') = ? ";
		String jstr = new String();
        try (Connection conn=getPostgresConnectionObj().getConn()){
        	PreparedStatement stmt=conn.prepareStatement(sql);
        	// categoryId must be non-null, since toString is called on it.
        	stmt.setString(1, categoryId.toString());
               try(ResultSet rs = stmt.executeQuery()){
                   if(rs.next()) {
                      // Only the first matching row is used, and its second column is read as the
                      // JSON text.
                      jstr = rs.getString(2);
                  }
               }
        } catch (SQLException  e) {
        	e.printStackTrace();
        }
        // Parses whatever JSON text was found into the model.
        return new Gson().fromJson(jstr, AlarmRuleDefine.class);
	}

	@Override
	public boolean isSupportAlarm(String categoryId) {
		String sql = "SELECT count(id) FROM DView8_AlarmRuleDefine WHERE jsonb_extract_path_text(document, 'categoryId') = ? ";
		try (Connection conn = getPostgresConnectionObj().getConn();
		PreparedStatement stmt=conn.prepareStatement(sql)) {
			stmt.setString(1, categoryId.toString());
			try(ResultSet rs = stmt.executeQuery()){
				while(rs.next()) {
					// PostgreSQL labels an unaliased count(id) column "count", which is why it is
					// read by that name.
					int count = rs.getInt("count");
					if(count>0)
						return true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Reached when no rows were counted or the query failed.
		return false;
	}

	@Override
	public List<AlarmRuleDefine> selectByCategoryIds(List<String> categoryIds, String... alarmRuleIds) {
		Map<Object, Object> whereparams = new HashMap<Object, Object>();
		// The key pairs the JSON field with the operator, and the value is the list of category
		// ids to match.
		whereparams.put(new String[] { "categoryId","in" }, categoryIds);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(whereparams);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();
		
		String sql = " SELECT document FROM DView8_AlarmRuleDefine " + whereSql;
		
		// Non-empty rule ids go into a whitelist for executeQuery, so ("a", "", "b") gives [a, b].
		// Each id must be non-null, or equals throws.
		List<String> whiteList = new ArrayList<String>();
        if (null != alarmRuleIds && alarmRuleIds.length > 0  ) {
        	for (String alarmId : alarmRuleIds){
        		if (!alarmId.equals(""))
        			whiteList.add(alarmId);
        	}
        }
		return super.executeQuery(whiteList, sql, params);
	}
	
	@Override
	public List<AlarmRuleDefine> listPage(Integer pageNo, Integer pageSize, LinkedMap<String, String> sortParams, Map<String, Object> filters) {
		Map<Object, Object> whereParams = new HashMap<Object, Object>();
		if(!Utils.isEmpty(filters)){
			// Only a categoryIds filter holding a List becomes a condition. Other filter keys are
			// ignored, and without that filter no condition is added.
			if(null != filters.get("categoryIds") && filters.get("categoryIds") instanceof List)
				whereParams.put(new String[] { "categoryId","in" }, filters.get("categoryIds"));
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(whereParams);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();
		
		// Sorting and paging come from the shared helper and are appended after the WHERE clause.
		String querySort = super.sqlSortString(sortParams, pageNo, pageSize);
		String sql = " SELECT document FROM DView8_AlarmRuleDefine " + whereSql + querySort;
		// Passes an empty whitelist.
		return super.executeQuery(new ArrayList<String>(), sql, params);
	}

	@Override
	public long count(Map<String, Object> filters) {
		Map<Object, Object> whereParams = new HashMap<Object, Object>();
		if(!Utils.isEmpty(filters)){
			// Uses the same filter rule as listPage, so the total matches the rows that paging
			// walks through.
			if(null != filters.get("categoryIds") && filters.get("categoryIds") instanceof List)
				whereParams.put(new String[] { "categoryId","in" }, filters.get("categoryIds"));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(whereParams);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();
		return super.count(" SELECT count(*) FROM DView8_AlarmRuleDefine " + whereSql, params);
	}

	@Override
	public long deleteByCategoryIds(List<String> categoryIds) {
		Map<Object, Object> whereparams = new HashMap<Object, Object>();
		// Deletes every rule whose categoryId is in the given list.
		whereparams.put(new String[] { "categoryId", "in"}, categoryIds);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(whereparams);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();
		return deleteByCondition(whereSql, params);
	}

	@Override
	public long removeMigrationData() {
		// The quoted regex is spliced directly into the SQL. With ~*, a case-insensitive POSIX
		// match, a categoryId such as "000000-abc-000000" is selected.
		String migration_categoryIdregex = "'^000000-.*?-000000$'";
		String sql = " SELECT jsonb_extract_path_text(document, 'id') FROM DView8_AlarmRuleDefine WHERE jsonb_extract_path_text(document, 'categoryId') ~* "+ migration_categoryIdregex + " ";
		List<String> ids = new ArrayList<>();
        try (Connection conn=getPostgresConnectionObj().getConn();
            PreparedStatement stmt=conn.prepareStatement(sql)){
               ResultSet rs = stmt.executeQuery();
               while(rs.next()) {
            	   	// Each row yields the id taken from inside the document, not the id column.
            	   	String id = rs.getString(1);
            	   	ids.add(id);
               }
               rs.close();
        } catch (SQLException  e) {
        	e.printStackTrace();
        }
        // Returns deleteAll's result for the collected ids.
        return super.deleteAll(ids);
	}
}
