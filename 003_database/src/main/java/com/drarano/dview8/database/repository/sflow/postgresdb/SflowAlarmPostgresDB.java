/*
 * Queries and inserts sFlow alarm documents in the sFlow_alarm table through the inherited
 * persistence helpers. querySflowAlarmByPage and likeCount build the same optional filters: regex
 * conditions on text fields, an in-list on deviceId and a lastUpdate range. Called with the same
 * filter arguments, a page and its total count therefore describe the same rows. Dates are
 * formatted into strings before binding. The other methods fetch one alarm by id, alarms by
 * device, or alarms by level and time ordered by lastUpdate ascending.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.drarano.dview8.common.model.sflow.SflowAlarm;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.SflowAlarmPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SflowAlarmPostgresDB extends
		DViewPersistencePostgresDB<SflowAlarm, String> implements SflowAlarmPersistence {

	@Override
	public List<SflowAlarm> querySflowAlarmByPage(String sflowAlertName,
			String message, String category, String level, String source,
			Date startDate, Date endDate, List<String> deviceIds,
			Integer offset, Integer limit, Map<String, String> sortBy) {
		// A new SimpleDateFormat is made on each call, so no instance is shared; the class is not
		// thread-safe. XXX writes the default zone's offset as, for example, +08:00, or Z at zero
		// offset.
		String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		
		Map<String[], Object> params = new HashMap<>();
		// Each text filter is added only when Utils.isEmpty reports a value, so blank arguments
		// leave that field unfiltered.
		if (!Utils.isEmpty(sflowAlertName)) {
			params.put(new String[] { "sflowAlertName", "regex" }, sflowAlertName);
		}
		if (!Utils.isEmpty(category)) {
			params.put(new String[] { "category", "regex" }, category);
		}
		if (!Utils.isEmpty(message)) {
			params.put(new String[] { "message", "regex" }, message);
		}
		if (!Utils.isEmpty(level)) {
			params.put(new String[] { "level", "regex" }, level);
		}
		if (!Utils.isEmpty(source)) {
			params.put(new String[] { "source", "regex" }, source);
		}
		if (!Utils.isEmpty(deviceIds)) {
			params.put(new String[] { "deviceId", "in" }, deviceIds);
		}

		// The two lastUpdate conditions use separate array keys, so both stay in the map and form
		// a range; either bound can be left out.
		if (startDate != null) {
			params.put(new String[] { "lastUpdate", "greaterEqual" },
					format.format(startDate));
		}
		if (endDate != null) {
			params.put(new String[] { "lastUpdate", "lessEqual" },
					format.format(endDate));
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] paramValues = sqlConditionBuilder.getParameters();
		// When no sort is given, lastUpdate descending is written into the caller's own map,
		// or into a new map when none is passed.
		if (Utils.isEmpty(sortBy)) {
			if (sortBy == null) {
				sortBy = new HashMap<>();
			}
			sortBy.put("lastUpdate", "DESC");
		}
		// Sorting, offset and limit are rendered by the inherited sqlSortString and appended after
		// the WHERE clause.
		String sqlSort = super.sqlSortString(sortBy, offset, limit);
		String sql = " SELECT document FROM sFlow_alarm " + sqlWhere
				+ sqlSort;
		List<String> selectedFields = new ArrayList<>();
		return executeQuery(selectedFields, sql, paramValues);
	}

	/**
	 * Builds the same filters as querySflowAlarmByPage, but with no sort or paging, and returns
	 * only the matching row count.
	 */
	@Override
	public long likeCount(String sflowAlertName, String message, String category,
			String level, String source, Date startDate, Date endDate,
			List<String> deviceIds) {
		String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		
		Map<String[], Object> params = new HashMap<>();
		if (!Utils.isEmpty(sflowAlertName)) {
			params.put(new String[] { "sflowAlertName", "regex" }, sflowAlertName);
		}
		if (!Utils.isEmpty(category)) {
			params.put(new String[] { "category", "regex" }, category);
		}
		if (!Utils.isEmpty(message)) {
			params.put(new String[] { "message", "regex" }, message);
		}
		if (!Utils.isEmpty(level)) {
			params.put(new String[] { "level", "regex" }, level);
		}
		if (!Utils.isEmpty(source)) {
			params.put(new String[] { "source", "regex" }, source);
		}
		if (!Utils.isEmpty(deviceIds)) {
			params.put(new String[] { "deviceId", "in" }, deviceIds);
		}

		if (startDate != null) {
			params.put(new String[] { "lastUpdate", "greaterEqual" },
					format.format(startDate));
		}
		if (endDate != null) {
			params.put(new String[] { "lastUpdate", "lessEqual" },
					format.format(endDate));
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] paramValues = sqlConditionBuilder.getParameters();
		String sql = " SELECT count(*) FROM sFlow_alarm " + sqlWhere;
		return count(sql, paramValues);
	}

	@Override
	public SflowAlarm queryAlarmDetail(String sflowAlarmId) {
		Map<String[], Object> params = new HashMap<>();
		// An empty id adds no condition, so the query is not narrowed and the first row returned,
		// if any, is used.
		if (!Utils.isEmpty(sflowAlarmId)) {
			params.put(new String[] { "sflowAlarmId", "equal" }, sflowAlarmId);
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();

		Object[] paramValues = sqlConditionBuilder.getParameters();
		String sql = " SELECT document FROM sFlow_alarm " + sqlWhere;
		List<String> selectField = new ArrayList<>();
		List<SflowAlarm> result = executeQuery(selectField, sql, paramValues);
		if (result.size() == 0) {
			return null;
		}
		return result.get(0);
	}

	@Override
	public void addSflowAlarm(SflowAlarm sflowAlarm) {
		// Stores a single alarm through the inherited insert.
		super.insert(sflowAlarm);
	}

	@Override
	public List<SflowAlarm> queryAll(List<String> deviceIds) {
		Map<String[], Object> params = new HashMap<>();
		// Only null skips the device filter; an empty, non-null list is still passed to the
		// builder, unlike the Utils.isEmpty checks in the other methods.
		if (deviceIds != null) {
			params.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] paramValues = sqlConditionBuilder.getParameters();
		String sql = " SELECT document FROM sFlow_alarm " + sqlWhere;
		List<String> selectField = new ArrayList<>();
		return executeQuery(selectField, sql, paramValues);
	}

	@Override
	public List<SflowAlarm> querySflowAlarmBy(
			List<String> levels, List<String> deviceIds, Date startDate,
			Date endDate) {
		String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		
		Map<String[], Object> params = new HashMap<>();
		if (!Utils.isEmpty(levels)) {
			// Levels are matched as an exact in-list here, while the paged search matches level by
			// regex.
			params.put(new String[] { "level", "in" }, levels);
		}
		if (!Utils.isEmpty(deviceIds)) {
			params.put(new String[] { "deviceId", "in" }, deviceIds);
		}

		if (startDate != null) {
			params.put(new String[] { "lastUpdate", "greaterEqual" },
					format.format(startDate));
		}
		if (endDate != null) {
			params.put(new String[] { "lastUpdate", "lessEqual" },
					format.format(endDate));
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] paramValues = sqlConditionBuilder.getParameters();
		String sql = " SELECT document FROM sFlow_alarm " + sqlWhere
				+ " ORDER BY document ->> 'lastUpdate' ASC ";
		List<String> selectField = new ArrayList<>();
		return executeQuery(selectField, sql, paramValues);
	}

	@Override
	public Long countByDeviceIds(List<String> deviceIds) {
		Map<String[], Object> params = new HashMap<>();
		// deviceIds is not null-checked; the long from count is boxed into the Long return type.
		params.put(new String[] { "deviceId", "in" }, deviceIds);
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] paramValues = sqlConditionBuilder.getParameters();
		String sql = " SELECT count(*) FROM sFlow_alarm " + sqlWhere;
		return count(sql, paramValues);
	}

}
