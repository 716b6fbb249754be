/*
 * Records device-count history in DView8_DeviceNumberHistory and reads it back in two shapes: raw
 * DeviceNumberHistory documents filtered by network, type and time range, or per-timestamp sums of
 * one category count. Filters are collected as criteria maps, and SqlConditionBuilder turns them
 * into a WHERE clause plus its parameters. Times are passed as strings formatted with one ISO-8601
 * pattern that includes the offset. Inserts and deletes are handed to the inherited base class.
 */
package com.drarano.dview8.database.repository.history.implPostgresdb;

import com.drarano.dview8.common.model.history.DeviceNumberHistory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.history.DeviceNumberHistoryPersistence;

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
public class DeviceNumberHistoryPostgresDB extends DViewPersistencePostgresDB<DeviceNumberHistory, String> implements DeviceNumberHistoryPersistence {

	@Override
	public void addDeviceNumberHistory(DeviceNumberHistory deviceNumber) {
		super.insert(deviceNumber);
	}

	@Override
	public List<Map<String, Object>> selectByNetworkIdsAndTypeGroupByCreateTime(List<String> networkIds, String type, String category) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		String whereClause = "";
		String sql = "";
		// category is spliced into the SQL as a quoted JSON key, so each single quote is doubled
		// to keep it inside the literal; for example, a'b becomes a''b. A null category throws
		// NullPointerException here.
		String categoryStr = category.replace("'", "''");

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		// The four branches differ only in the criteria they add. networkId IN the list is added
		// when the list is non-empty, and type equal when type is non-empty. createTime at or
		// after the formatted Utils.typeToTime("Month") value is always added. Every branch builds
		// the same summing, grouped SELECT.
		if (!Utils.isEmpty(networkIds)) {
			if (!Utils.isEmpty(type)) {
				Map<String[], Object> criteria = new HashMap<>();
				criteria.put(new String[]{"networkId", "in"}, networkIds);
				criteria.put(new String[]{"type", "equal"}, type);
				criteria.put(new String[]{"createTime", "greaterEqual"}, sdf.format(Utils.typeToTime("Month")));
				sqlConditionBuilder.addConditions(criteria);
				whereClause = sqlConditionBuilder.getWhereClause();
				// Rows with identical createTime text are summed into one result row, ordered by
				// that text descending. A row whose categoryToCntManaged lacks the key contributes
				// NULL, which SUM skips.
				sql = " SELECT SUM(CAST(document->'categoryToCntManaged'->>'" + categoryStr + "' AS DECIMAL)) AS count, document ->> 'createTime' createTime " + " FROM DView8_DeviceNumberHistory " + whereClause + " GROUP BY document ->> 'createTime' " + " ORDER BY document ->> 'createTime' DESC";
			} else {
				Map<String[], Object> criteria = new HashMap<>();
				criteria.put(new String[]{"networkId", "in"}, networkIds);
				criteria.put(new String[]{"createTime", "greaterEqual"}, sdf.format(Utils.typeToTime("Month")));
				sqlConditionBuilder.addConditions(criteria);
				whereClause = sqlConditionBuilder.getWhereClause();
				sql = " SELECT SUM(CAST(document->'categoryToCntManaged'->>'" + categoryStr + "' AS DECIMAL)) AS count, document ->> 'createTime' createTime " + " FROM DView8_DeviceNumberHistory " + whereClause + " GROUP BY document ->> 'createTime' " + " ORDER BY document ->> 'createTime' DESC";
			}
		} else {
			if (!Utils.isEmpty(type)) {
				Map<String[], Object> criteria = new HashMap<>();
				criteria.put(new String[]{"type", "equal"}, type);
				criteria.put(new String[]{"createTime", "greaterEqual"}, sdf.format(Utils.typeToTime("Month")));
				sqlConditionBuilder.addConditions(criteria);
				whereClause = sqlConditionBuilder.getWhereClause();
				sql = " SELECT SUM(CAST(document->'categoryToCntManaged'->>'" + categoryStr + "' AS DECIMAL)) AS count, document ->> 'createTime' createTime " + " FROM DView8_DeviceNumberHistory " + whereClause + " GROUP BY document ->> 'createTime' " + " ORDER BY document ->> 'createTime' DESC";
			} else {
				Map<String[], Object> criteria = new HashMap<>();
				criteria.put(new String[]{"createTime", "greaterEqual"}, sdf.format(Utils.typeToTime("Month")));
				sqlConditionBuilder.addConditions(criteria);
				whereClause = sqlConditionBuilder.getWhereClause();
				sql = " SELECT SUM(CAST(document->'categoryToCntManaged'->>'" + categoryStr + "' AS DECIMAL)) AS count, document ->> 'createTime' createTime " + " FROM DView8_DeviceNumberHistory " + whereClause + " GROUP BY document ->> 'createTime' " + " ORDER BY document ->> 'createTime' DESC";

			}
		}
		Object[] parameters = sqlConditionBuilder.getParameters(); 
		List<Map<String, Object>> resultToReturn = new ArrayList<>();
		// The aggregate columns are read by name here, and the parameters are bound in the order
		// getParameters returns them, with JDBC indexes starting at 1.
		try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sql);) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}
			ResultSet resultSet = statement.executeQuery();
			while(resultSet.next()) {
				Map<String, Object> tempMap = new HashMap<>();
				// createTime is parsed back into a Date with the same pattern; stored text in any
				// other format raises ParseException.
				tempMap.put("createTime", sdf.parse(resultSet.getString("createTime")));
				// getInt returns 0 when SUM is NULL, as for a group in which no row has the
				// category key.
				tempMap.put("count", resultSet.getInt("count"));
				resultToReturn.add(tempMap);
			}
		} catch (SQLException | ParseException ex) {
			// Errors are printed, not thrown. Rows read before a failure stay in the list, so the
			// caller may receive a partial or empty result.
			ex.printStackTrace();
		}
		return resultToReturn;
	}

	@Override
	public void addDeviceNumberHistorys(List<DeviceNumberHistory> deviceNumberList) {
		super.batchInsert(deviceNumberList);
	}

	@Override
	public List<DeviceNumberHistory> selectDeviceDiscoveryNumberHistoryByNetworkIdAndDate(String networkId, String type, Date startTime, Date finishTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		// Each null or empty argument adds no condition. The keys are distinct array objects
		// compared by identity in the HashMap, so both createTime bounds coexist, and the range
		// includes both ends.
		Map<String[], Object> criteria = new HashMap<>();
		if (!Utils.isEmpty(networkId)) {
			criteria.put(new String[]{"networkId", "equal"}, networkId);
		}
		if (!Utils.isEmpty(type)) {
			criteria.put(new String[]{"type", "equal"}, type);
		}
		if (startTime != null) {
			criteria.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
		}
		if (finishTime != null) {
			criteria.put(new String[]{"createTime", "lessEqual"}, sdf.format(finishTime));
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(criteria);
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		String sql = " SELECT document FROM DView8_DeviceNumberHistory " + whereClause;
		List<DeviceNumberHistory> resultToReturn = executeQuery(new ArrayList<>(), sql, parameters);
		return resultToReturn;
	}

	@Override
	public long deleteByNetworkIds(List<String> networkIds) {
		// A null or empty list returns 0 without touching the database.
		if (Utils.isEmpty(networkIds)) {
			return 0;
		}
		Map<String[], Object> criteria = new HashMap<>();
		criteria.put(new String[]{"networkId", "in"}, networkIds);
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(criteria);
		// The count returned is whatever deleteByCondition reports for the IN condition.
		long deletedRows = super.deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
		return deletedRows;
	}
}
