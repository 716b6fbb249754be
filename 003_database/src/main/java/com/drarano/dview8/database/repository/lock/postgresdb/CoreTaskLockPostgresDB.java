/*
 * Keeps rows in DView8_Merge_Log whose JSON document holds an action, a mergeMode and optionally
 * an execTime, and lets callers count, add and delete them. countMergeLog finds rows written by
 * insertMergeLog only when the action, the mergeMode and the formatted execTime all agree, since
 * all three methods format times with the same pattern. Apart from the insert, statements are
 * built with SqlConditionBuilder and run through the inherited count and deleteByCondition.
 */
package com.drarano.dview8.database.repository.lock.postgresdb;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.task.CoreTaskLock;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.lock.CoreTaskLockPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Repository;

@Repository
public class CoreTaskLockPostgresDB extends DViewPersistencePostgresDB<CoreTaskLock, String> implements CoreTaskLockPersistence {

	/**
	 * A null action returns 0 without querying. A null execTime counts rows for every execTime.
	 */
	@Override
	public long countMergeLog(String action, double mergeMode, Date execTime) {
		if (action != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

			Map<String[], Object> criteria = new HashMap<>();

			// Each key pairs a document field with a comparison name, and a fresh array per key
			// keeps every condition as its own HashMap entry.
			criteria.put(new String[]{"action", "equal"}, action);
			criteria.put(new String[]{"mergeMode", "equal"}, mergeMode);
			if (execTime != null) {
				criteria.put(new String[]{"execTime", "equal"}, sdf.format(execTime));
			}
			SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
			sqlConditionBuilder.addConditions(criteria);
			String whereClause = sqlConditionBuilder.getWhereClause();
			Object[] parameters = sqlConditionBuilder.getParameters();

			String sql = " SELECT count(*) FROM DView8_Merge_Log " + whereClause;
			return super.count(sql, parameters);
		} else {
			return 0;
		}
	}

	@Override
	public void insertMergeLog(String action, double mergeMode, Date execTime) {
		// A null action inserts nothing, in line with countMergeLog, which returns 0 for a null
		// action.
		if (action != null) {
			// The same random UUID becomes both the ID column and the document's id field. Each
			// call therefore adds a new row, even when the action, mergeMode and execTime repeat.
			String idTem = UUID.randomUUID().toString();
			JSONObject document = new JSONObject();
			if (action != null) {
				document.put("id", idTem);
				document.put("action", action);
				document.put("mergeMode", mergeMode);
				// When execTime is null, it is left out of the document. Such rows are only
				// counted by countMergeLog when it is also called with a null execTime.
				if (execTime != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
					document.put("execTime", sdf.format(execTime));
				}
			}
			// The document is bound as a string and cast to json in the statement by ?::json.
			String sql = " INSERT INTO DView8_Merge_Log (ID,DOCUMENT) VALUES (?,?::json);";
			try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sql);) {
				statement.setString(1, idTem);
				statement.setString(2, document.toString());
				statement.executeUpdate();
			} catch (SQLException | NullPointerException ex) {
				// SQL errors and NullPointerException are printed and swallowed, so the caller
				// cannot tell that the insert failed, and a later countMergeLog does not see the
				// row.
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void removeMergeLog(String action, double mergeMode) {
		// Unlike the three-argument overload, this one adds no execTime condition, so it deletes
		// the rows of every execTime for this action and mergeMode.
		Map<String[], Object> criteria = new HashMap<>();

		criteria.put(new String[]{"action", "equal"}, action);
		criteria.put(new String[]{"mergeMode", "equal"}, mergeMode);
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(criteria);

		super.deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
	}

	@Override
	public void removeMergeLog(String action, double mergeMode, Date execTime) {
		// Deletes only the rows of this execTime, in the format countMergeLog and insertMergeLog
		// use. A null execTime matches the rows inserted without one.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> criteria = new HashMap<>();

		criteria.put(new String[]{"action", "equal"}, action);
		criteria.put(new String[]{"mergeMode", "equal"}, mergeMode);
		criteria.put(new String[]{"execTime", "equal"}, execTime != null ? sdf.format(execTime) : null);
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(criteria);

		super.deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
	}

	@Override
	public void removeByOneDay(Date time) {
		Map<String[], Object> criteria = new HashMap<>();
		if (time != null) {
			// Removes rows whose createTime is strictly earlier than 24 hours before time. For
			// example, a time of 12:00 removes rows created before 12:00 on the previous day.
			Calendar cl = Calendar.getInstance();
			cl.setTime(time);
			cl.add(Calendar.HOUR, -24);
			Date oneDayBefore = cl.getTime();
			criteria.put(new String[]{"createTime", "less"}, sdf.get().format(oneDayBefore));
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(criteria);

		// Any row count from deleteByCondition is discarded; callers get no indication of how many
		// rows were removed.
		super.deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
	}
}
