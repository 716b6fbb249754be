/*
 * Stores archived alarms in the DView8_AlarmHistory table, where each row's document column holds
 * one AlarmHistory as JSON. Plain writes and id lookups go straight to the
 * DViewPersistencePostgresDB base class. Each filtered query or delete except removeMigrationData
 * follows one path: it fills a map of [field, operator] keys and values and passes it to
 * SqlConditionBuilder. The resulting where clause is appended to a SELECT, count or delete and run
 * with the builder's parameters. selectAlarmHistoryBy and countAlarmHistoryBy share
 * historyConditions, so a page and its total are filtered alike.
 */
package com.drarano.dview8.database.repository.alarm.postgres;

import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.alarm.AlarmHistoryPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Archived alarms are stored in DView8_AlarmHistory, one JSON document per row, and are queried
 * the way AlarmPostgresDB queries DView8_Alarm.
 */
@Component
public class AlarmHistoryPostgresDB extends DViewPersistencePostgresDB<AlarmHistory, String> implements AlarmHistoryPersistence {

	@Override
	public void insertAlarmHistory(AlarmHistory alarmHistory) {
		super.insert(alarmHistory);
	}

	@Override
	public void insertAlarmHistories(List<AlarmHistory> alarmHistories) {
		super.batchInsert(alarmHistories);
	}

	@Override
	public void deleteAlarmHistoryById(String id) {
		super.deleteById(id);
	}

	@Override
	public void deleteMatchAlarmHistoryById(List<String> ids) {
		super.deleteAll(ids);
	}

	@Override
	public AlarmHistory selectAlarmHistoryById(String id) {
		return super.selectById(id);
	}

	@Override
	public AlarmHistory selectAlarmHistoryBySourceAlarmId(String sourceAlarmId) {
		Map<String[], Object> conditions = new HashMap<>();
		conditions.put(new String[] { "sourceAlarmId", "equal" }, sourceAlarmId);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// Ordering by the archiveTime text descending puts the latest archive first so that get(0)
		// picks it. A source alarm with no archives yields null rather than an exception.
		String sqlSelect = " SELECT document FROM DView8_AlarmHistory " + whereClause
				+ " ORDER BY document ->> 'archiveTime' DESC ";
		List<AlarmHistory> datas = executeQuery(new ArrayList<>(), sqlSelect, parameters);
		if (datas.size() == 0) {
			return null;
		}
		return datas.get(0);
	}

	@Override
	public List<AlarmHistory> selectAlarmHistorysBySourceAlarmIds(List<String> sourceAlarmIds, String... fields) {
		Map<String[], Object> conditions = new HashMap<>();
		conditions.put(new String[] { "sourceAlarmId", "in" }, sourceAlarmIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// When fields is null, the list stays empty, the same as the new ArrayList passed by the
		// methods that read whole documents.
		List<String> fieldList = new ArrayList<>();
		if (fields != null) {
			fieldList.addAll(Arrays.asList(fields));
		}

		String sqlSelect = " SELECT document FROM DView8_AlarmHistory " + whereClause;
		return executeQuery(fieldList, sqlSelect, parameters);
	}

	@Override
	public List<AlarmHistory> selectAlarmHistoryByTemplate(List<String> templateIds, Integer limit) {
		Map<String[], Object> conditions = new HashMap<>();
		conditions.put(new String[] { "templateId", "in" }, templateIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// The newest archived alarms first, limit rows.
		Map<String, String> sortMap = new HashMap<>();
		sortMap.put("archiveTime", "DESC");
		// sqlSortString takes a sort map, a page index and a page size. Passing 1 and limit turns
		// paging into a row cap, the same call that selectAlarmHistoryBy makes with caller-given
		// page values.
		String order = sqlSortString(sortMap, 1, limit);

		String sqlSelect = " SELECT document FROM DView8_AlarmHistory " + whereClause + order;
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public List<AlarmHistory> selectAlarmHistoryBy(List<String> deviceIds, List<String> categoryIds, String message,
			List<String> levels, Integer confirmWay, Date startTime, Date endTime, Long duration, Integer pageIndex,
			Integer pageSize, Map<String, String> sortMap, List<Integer> ifIndex, String... fields) {
		// The filter map is the same one countAlarmHistoryBy builds, so the total shown beside a
		// page counts the rows the page is drawn from.
		Map<String[], Object> conditions = historyConditions(deviceIds, categoryIds, message, levels, confirmWay,
				startTime, endTime, duration, ifIndex);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// Sorting and paging come from the caller's sortMap, pageIndex and pageSize, and the
		// resulting clause goes after the where clause.
		String order = sqlSortString(sortMap, pageIndex, pageSize);

		List<String> fieldList = new ArrayList<>();
		// A null fields array reads every field.
		if (fields != null) {
			fieldList.addAll(Arrays.asList(fields));
		}

		String sqlSelect = " SELECT document FROM DView8_AlarmHistory " + whereClause + order;
		return executeQuery(fieldList, sqlSelect, parameters);
	}

	@Override
	public Long countAlarmHistoryBy(List<String> deviceIds, List<String> categoryIds, String message,
			List<String> levels, Integer confirmWay, Date startTime, Date endTime, Long duration, List<Integer> ifIndex) {
		Map<String[], Object> conditions = historyConditions(deviceIds, categoryIds, message, levels, confirmWay,
				startTime, endTime, duration, ifIndex);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// Counts the whole filtered set, without the order and paging clause that the page query
		// adds.
		String sqlSelect = " SELECT count(*) FROM DView8_AlarmHistory " + whereClause;
		return count(sqlSelect, parameters);
	}

	/**
	 * The filters of selectAlarmHistoryBy and countAlarmHistoryBy, built as in
	 * AlarmPostgresDB.selectAlarmBy, with confirmWay added.
	 */
	private Map<String[], Object> historyConditions(List<String> deviceIds, List<String> categoryIds, String message,
			List<String> levels, Integer confirmWay, Date startTime, Date endTime, Long duration, List<Integer> ifIndex) {
		// A new formatter is made on each call because SimpleDateFormat holds mutable state and is
		// not thread-safe; its pattern writes milliseconds and the zone offset.
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		// Each filter enters the map only when its argument is set, so with every argument null or
		// empty the map stays empty.
		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(levels)) {
			conditions.put(new String[] { "level", "in" }, levels);
		}
		// deviceIds is checked only for null, so an empty list still adds a deviceId "in"
		// condition, while empty levels, categoryIds or ifIndex add none.
		if (deviceIds != null) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		if (!Utils.isEmpty(categoryIds)) {
			conditions.put(new String[] { "categoryId", "in" }, categoryIds);
		}
		if (!Utils.isEmpty(ifIndex)) {
			conditions.put(new String[] { "ifIndex", "in" }, ifIndex);
		}
		if (!Utils.isEmpty(message)) {
			conditions.put(new String[] { "message", "regex" }, message);
		}
		if (confirmWay != null) {
			conditions.put(new String[] { "confirmWay", "equal" }, confirmWay);
		}
		// A duration of zero or less adds no filter; 300, for example, adds a lessEqual bound of
		// 300 on duration.
		if (duration != null && duration > 0) {
			conditions.put(new String[] { "duration", "lessEqual" }, duration);
		}
		if (null != startTime) {
			// Start and end both filter updateTime. Each key is a fresh String[], and arrays hash
			// by identity, so the two entries do not overwrite each other in the HashMap.
			conditions.put(new String[] { "updateTime", "greaterEqual" }, timestampFormat.format(startTime));
		}
		if (null != endTime) {
			conditions.put(new String[] { "updateTime", "lessEqual" }, timestampFormat.format(endTime));
		}
		return conditions;
	}

	@Override
	public Long countAlarmByLevelAndType(String level, List<String> deviceIds) {
		Map<String[], Object> conditions = new HashMap<>();
		// As in historyConditions, a null deviceIds adds no device filter, while an empty list
		// still adds one.
		if (deviceIds != null) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		if (!Utils.isEmpty(level)) {
			// level uses the regex2 operator rather than the "in" list match of historyConditions,
			// and an empty level string adds no level filter.
			conditions.put(new String[] { "level", "regex2" }, level);
		}
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		String sqlSelect = " SELECT count(*) FROM DView8_AlarmHistory " + whereClause;
		return count(sqlSelect, parameters);
	}

	@Override
	public List<AlarmHistory> selectByDeviceId(String deviceId) {
		Map<String[], Object> conditions = new HashMap<>();
		conditions.put(new String[] { "deviceId", "equal" }, deviceId);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// Uses the same newest-first ordering by archiveTime text as
		// selectAlarmHistoryBySourceAlarmId, but returns every archive of the device.
		String sqlSelect = " SELECT document FROM DView8_AlarmHistory " + whereClause
				+ " ORDER BY document ->> 'archiveTime' DESC ";
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		// Returns 0 before any SQL is built when Utils.isEmpty reports the list as empty.
		if (Utils.isEmpty(deviceIds))
			return 0;

		Map<String[], Object> conditions = new HashMap<>();
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);

		// Hands the builder's where clause and parameters to the base class delete and returns its
		// long result.
		return super.deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
	}

	@Override
	public List<AlarmHistory> queryAlarmBy(List<String> deviceIds, List<String> levels, Date startTime, Date endTime) {
		// Uses the same time formatting and null handling as historyConditions, but with only
		// device, level and time filters and no ordering or paging.
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		Map<String[], Object> conditions = new HashMap<>();
		if (deviceIds != null) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		if (!Utils.isEmpty(levels)) {
			conditions.put(new String[] { "level", "in" }, levels);
		}
		if (null != startTime) {
			conditions.put(new String[] { "updateTime", "greaterEqual" }, timestampFormat.format(startTime));
		}
		if (null != endTime) {
			conditions.put(new String[] { "updateTime", "lessEqual" }, timestampFormat.format(endTime));
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_AlarmHistory " + whereClause;
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public void removeMigrationData() {
		// Migrated rows carry ids of the form 000000-...-000000.
		String sqlSelect = " SELECT document FROM DView8_AlarmHistory  WHERE document->> 'id' ~* '^000000-.*?-000000$'";
		// Reads whole matching documents only to get their ids, then deletes them one at a time,
		// so n matches cost one query plus n deletes.
		List<AlarmHistory> datas = executeQuery(new ArrayList<>(), sqlSelect);
		for (AlarmHistory data : datas) {
			super.deleteById(data.getId());
		}
	}

	@Override
	public void retainHistoryAlarms(int remain) {
		// Keeps at most remain rows, as AlarmPostgresDB.retainAlarms does for current alarms.
		long count = super.count();
		// With remain 1000 and 1200 rows, this calls deleteAndNumberToRetain(1000); with 800 rows
		// it returns before any delete.
		if (count <= remain) {
			return;
		}

		super.deleteAndNumberToRetain(remain);
	}
}
