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
	 * A null seedType returns 0 without querying. A null id counts rows for every execTime.
	 */
	@Override
	public long countMergeLog(String seedType, double category, Date id) {
		if (seedType != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

			Map<String[], Object> criteria = new HashMap<>();

			criteria.put(new String[]{"action", "equal"}, seedType);
			// mergeMode is matched by equality on the double, so callers must pass the same value
			// used when inserting.
			criteria.put(new String[]{"mergeMode", "equal"}, category);
			if (id != null) {
				criteria.put(new String[]{"execTime", "equal"}, sdf.format(id));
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
	public void insertMergeLog(String seedType, double category, Date id) {
		if (seedType != null) {
			// The same random UUID is used as both the row ID and the document's "id" field.
			String idTem = UUID.randomUUID().toString();
			JSONObject obj1 = new JSONObject();
			if (seedType != null) {
				obj1.put("id", idTem);
				obj1.put("action", seedType);
				obj1.put("mergeMode", category);
				// When id is null, execTime is left out of the document. Such rows are only
				// counted by countMergeLog when it is also called with a null id.
				if (id != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
					obj1.put("execTime", sdf.format(id));
				}
			}
			// The ::json cast makes the database parse the string parameter as JSON.
			String sql = " INSERT INTO DView8_Merge_Log (ID,DOCUMENT) VALUES (?,?::json);";
			try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sql);) {
				statement.setString(1, idTem);
				statement.setString(2, obj1.toString());
				statement.executeUpdate();
			} catch (SQLException | NullPointerException ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void removeMergeLog(String seedType, double category) {
		// Deletes every row for this action and mode, whatever its execTime.
		Map<String[], Object> criteria = new HashMap<>();

		criteria.put(new String[]{"action", "equal"}, seedType);
		criteria.put(new String[]{"mergeMode", "equal"}, category);
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(criteria);

		super.deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
	}

	@Override
	public void removeByOneDay(Date id) {
		Map<String[], Object> criteria = new HashMap<>();
		if (id != null) {
			// Removes rows whose createTime is strictly earlier than 24 hours before id. For
			// example, an id at 12:00 removes rows created before 12:00 on the previous day.
			Calendar cl = Calendar.getInstance();
			cl.setTime(id);
			cl.add(Calendar.HOUR, -24);
			Date idB = cl.getTime();
			criteria.put(new String[]{"createTime", "less"}, sdf.format(idB));
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(criteria);

		super.deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
	}
}
