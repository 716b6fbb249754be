/*
 * Stores and queries alarms kept as JSON documents in the DView8_Alarm table, on top of the
 * generic document persistence it extends. Most query methods follow one path: they collect
 * filters in a map keyed by a {field, operator} pair, pass it to a fresh SqlConditionBuilder, and
 * take back WHERE text plus a matching parameter array. They then append sort or paging text and
 * run the statement through the inherited executeQuery or count. The grouped level counts open
 * their own JDBC statement and feed a level-to-count map into buildAlarmLevelSum. The class keeps
 * no fields of its own, so each call builds its own builder, date formatter and SQL.
 */
package com.drarano.dview8.database.repository.alarm.postgres;

import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmLevelSum;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.alarm.AlarmPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Spring registers this as a singleton bean, so methods must not keep per-call state in fields;
 * every helper object below is a local variable.
 */
@Component
public class AlarmPostgresDB extends DViewPersistencePostgresDB<Alarm, String> implements AlarmPersistence {
	@Override
	public void insertAlarm(Alarm alarm) {
		// Single-document insert is delegated unchanged to the inherited persistence.
		super.insert(alarm);
	}

	@Override
	public void insertAlarms(List<Alarm> alarms) {
		// Batch insert goes through the inherited batch path rather than looping over insertAlarm.
		super.batchInsert(alarms);
	}

	@Override
	public Alarm selectAlarmById(String id) {
		return super.selectById(id);
	}

	@Override
	public void updateAlarm(Alarm alarm) {
		// The alarm is turned into a property map first because updateById works on a map of
		// fields keyed by the alarm's id.
		Map<String, Object> map = super.bean2Map(alarm);
		super.updateById(alarm.getId(), map);
	}

	@Override
	public void deleteAlarm(String id) {
		super.deleteById(id);
	}

	@Override
	public void deleteAlarms(List<String> ids) {
		// Deletion of several ids is delegated to the inherited deleteAll in one call.
		super.deleteAll(ids);
	}

	@Override
	public List<Alarm> selectTopNAlarm(String deviceId, int count) {
		// Array keys in a HashMap hash by identity, so every put below with a new String[] adds a
		// separate condition even when the field name repeats.
		Map<String[], Object> conditions = new HashMap<>();
		// A null or empty deviceId adds no filter, so the query then ranks alarms across all
		// devices.
		if (!Utils.isEmpty(deviceId)) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// The ->> operator yields text, so updateTime is ordered lexically; this matches time
		// order only while all stored values share one layout and offset. The count is appended
		// straight into LIMIT, so for example 5 returns at most the five newest rows.
		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause + " ORDER BY document ->> 'updateTime' DESC LIMIT "
				+ count;
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public Long selectCountByDeviceIdAndAlramLevel(String deviceId, String level) {
		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(deviceId)) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		if(!Utils.isEmpty(level)) {
			// The level is passed with the builder's "regex2" operator, unlike the "in" list used
			// by selectAlarmBy; how that operator matches is decided inside the builder.
			conditions.put(new String[] { "level", "regex2" }, level);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT count(*) FROM DView8_Alarm " + whereClause;
		return count(sqlSelect, parameters);
	}

	@Override
	public Alarm queryLatelyByDeviceIdAndAlarmId(String deviceId, String alarmId) {
		Map<String[], Object> conditions = new HashMap<>();
		// Both filters are added even when null or empty, unlike the guarded methods above, so the
		// caller is expected to supply both values.
		conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		conditions.put(new String[] { "alarmRuleId", "equal" }, alarmId);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause
				+ " ORDER BY document ->> 'updateTime' DESC ";
		// All matches are fetched newest first and only the head is kept, so the result is the
		// most recently updated alarm for the pair.
		List<Alarm> datas = executeQuery(new ArrayList<>(), sqlSelect, parameters);
		// An empty result gives null rather than an exception, and callers must check for it.
		if(datas.size() == 0) {
			return null;
		}
		return datas.get(0);
	}

	@Override
	public List<Alarm> selectByLevelAndCreateTime(String level, Date startTime, Date endTime, Integer pageIndex,
			Integer pageSize) {
		// A new SimpleDateFormat is made per call because that class is not thread-safe and this
		// bean is shared. The pattern writes ISO-8601 text with milliseconds and a zone offset,
		// and that string, not the Date, is what the conditions receive.
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(level)) {
			conditions.put(new String[] { "level", "regex2" }, level);
		}
		if (null != startTime) {
			// Start and end bounds are independent; either can be null to leave that side of the
			// range open.
			conditions.put(new String[] { "updateTime", "greaterEqual" }, timestampFormat.format(startTime));
		}
		if (null != endTime) {
			conditions.put(new String[] { "updateTime", "lessEqual" }, timestampFormat.format(endTime));
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		Map<String, String> sortMap = new HashMap<>();
		sortMap.put("updateTime", "DESC");
		// Sorting is fixed to updateTime descending, and pageIndex and pageSize are handed to the
		// inherited sqlSortString, which produces the ORDER BY and paging text.
		String order = sqlSortString(sortMap, pageIndex, pageSize);

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause + order;
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public List<Alarm> selectHistoricalAlarm(Integer pageIndex, Integer pageSize) {
		Map<String, String> sortMap = new HashMap<>();
		sortMap.put("updateTime", "DESC");
		String order = sqlSortString(sortMap, pageIndex, pageSize);

		// The handled flag is matched as the text 'true' through ->>, written inline, so this
		// query needs no bound parameters and uses the parameterless executeQuery.
		String sqlSelect = " SELECT document FROM DView8_Alarm  WHERE document ->> 'isHandled' = 'true' " + order;

		return executeQuery(new ArrayList<>(), sqlSelect);
	}

	@Override
	public List<Alarm> selectHistoricalAlarmByDeviceId(String deviceId, Integer pageIndex, Integer pageSize) {
		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(deviceId)) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		// Here the handled flag goes through the builder as a Boolean rather than inline text as
		// in selectHistoricalAlarm; the device filter stays optional.
		conditions.put(new String[] { "isHandled", "equal" }, true);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		Map<String, String> sortMap = new HashMap<>();
		sortMap.put("updateTime", "DESC");
		String order = sqlSortString(sortMap, pageIndex, pageSize);

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause + order;
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public List<Alarm> selectAlarmBy(List<String> deviceIds, List<String> categoryIds, String message,
			List<String> levels, Date startTime, Date endTime, Long duration, Integer pageIndex, Integer pageSize,
			Map<String, String> sortMap, List<Integer> ifIndex, String... fields) {
		// Per-call formatter for the same reason as in selectByLevelAndCreateTime.
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(levels)) {
			conditions.put(new String[] { "level", "in" }, levels);
		}
		// deviceIds is only checked for null, so an empty list still reaches the builder as an
		// "in" condition, whereas empty levels, categoryIds and ifIndex lists are skipped
		// entirely.
		if (deviceIds != null) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		if (!Utils.isEmpty(categoryIds)) {
			conditions.put(new String[] { "categoryId", "in" }, categoryIds);
		}
		if(!Utils.isEmpty(ifIndex)) {
			conditions.put(new String[] { "ifIndex", "in" }, ifIndex);
		}
		if (!Utils.isEmpty(message)) {
			conditions.put(new String[] { "message", "regex" }, message);
		}
		// A duration of zero or less, or null, means no upper limit; a positive value such as 60
		// keeps only alarms whose duration is at most 60.
		if (duration != null && duration > 0) {
			conditions.put(new String[] { "duration", "lessEqual" }, duration);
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

		// The caller's sortMap is used as given; unlike queryLatelyAlarm, no default order is
		// supplied when it is empty.
		String order = sqlSortString(sortMap, pageIndex, pageSize);

		List<String> fieldList = new ArrayList<>();
		// A null fields array yields an empty column list, the same list every other plain query
		// passes to executeQuery.
		if (fields != null) {
			for (String field : fields)
				fieldList.add(field);
		}

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause + order;
		// The field names go to the inherited executeQuery together with the statement; what it
		// does with them is decided there.
		return executeQuery(fieldList, sqlSelect, parameters);
	}

	@Override
	public Long countAlarmBy(List<String> deviceIds, List<String> categoryIds, String message, List<String> levels,
			Date startTime, Date endTime, Long duration, List<Integer> ifIndex) {
		// The filters mirror selectAlarmBy, so a page from that method and this total stay
		// consistent only while both condition sets are edited together.
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(levels)) {
			conditions.put(new String[] { "level", "in" }, levels);
		}
		if (deviceIds != null) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		if (!Utils.isEmpty(categoryIds)) {
			conditions.put(new String[] { "categoryId", "in" }, categoryIds);
		}
		if(!Utils.isEmpty(ifIndex)) {
			conditions.put(new String[] { "ifIndex", "in" }, ifIndex);
		}
		if (!Utils.isEmpty(message)) {
			conditions.put(new String[] { "message", "regex" }, message);
		}
		if (duration != null && duration > 0) {
			conditions.put(new String[] { "duration", "lessEqual" }, duration);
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

		// No sort or paging is appended, because count(*) returns a single total.
		String sqlSelect = " SELECT count(*) FROM DView8_Alarm " + whereClause;
		return count(sqlSelect, parameters);
	}

	@Override
	public Alarm queryLatelyByDeviceIdAndTemplateId(String deviceId, String templateId) {
		Map<String[], Object> conditions = new HashMap<>();
		// Both values are added unguarded, as in queryLatelyByDeviceIdAndAlarmId, and the newest
		// match wins.
		conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		conditions.put(new String[] { "templateId", "equal" }, templateId);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause
				+ " ORDER BY document ->> 'updateTime' DESC ";
		List<Alarm> datas = executeQuery(new ArrayList<>(), sqlSelect, parameters);
		if (datas.size() == 0) {
			return null;
		}
		return datas.get(0);
	}

	@Override
	public List<Alarm> queryAlarmByAlarmRuleId(String alarmId) {
		Map<String[], Object> conditions = new HashMap<>();
		// A null alarmId is still passed to the builder as an equality filter.
		conditions.put(new String[] { "alarmRuleId", "equal" }, alarmId);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause;
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public Long countAlarmByLevelAndType(String levels, List<String> deviceIds) {
		Map<String[], Object> conditions = new HashMap<>();
		if (deviceIds != null) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		if(!Utils.isEmpty(levels)) {
			conditions.put(new String[] { "level", "regex2" }, levels);
		}
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		String sqlSelect = " SELECT count(*) FROM DView8_Alarm " + whereClause;
		return count(sqlSelect, parameters);
	}

	@Override
	public List<Alarm> selectByAlarmRuleIdAndDeviceId(String alarmId, String deviceId) {
		Map<String[], Object> conditions = new HashMap<>();
		// Each filter is optional, so with both empty this returns every alarm in the table,
		// unsorted.
		if (!Utils.isEmpty(alarmId)) {
			conditions.put(new String[] { "alarmRuleId", "equal" }, alarmId);
		}
		if (!Utils.isEmpty(deviceId)) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause;
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public List<Alarm> selectByDeviceId(String deviceId) {
		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(deviceId)) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// Unlike selectByAlarmRuleIdAndDeviceId, results here are ordered newest first by
		// updateTime.
		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause
				+ " ORDER BY document ->> 'updateTime' DESC ";
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public Long countAlarmByDevices(List<String> deviceList, String level) {
		Map<String[], Object> conditions = new HashMap<>();
		// Same null-versus-empty rule for the device list as in selectAlarmBy.
		if (deviceList != null) {
			conditions.put(new String[] { "deviceId", "in" }, deviceList);
		}
		if (!Utils.isEmpty(level)) {
			conditions.put(new String[] { "level", "regex2" }, level);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT count(*) FROM DView8_Alarm " + whereClause;
		return count(sqlSelect, parameters);
	}

	@Override
	public AlarmLevelSum countPortAlarmByDevices(List<String> deviceList) {
		Map<String[], Object> conditions = new HashMap<>();
		// The device list is added without a null check, and the category is fixed to "Wired
		// Traffic".
		conditions.put(new String[] { "deviceId", "in" }, deviceList);
		conditions.put(new String[] { "categoryId", "equal" }, "Wired Traffic");

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// Groups the matching rows by level and counts each group, giving one row per distinct
		// level value.
		String sqlSelect = " SELECT document ->> 'level' level, COUNT(document ->> 'level') sum FROM DView8_Alarm "
				+ whereClause + " GROUP BY document ->> 'level' ";
		Map<String, Long> countMap = new HashMap<>();

		// Connection and statement are closed by try-with-resources; the ResultSet is not declared
		// there and closes along with its statement under JDBC rules.
		try (Connection connection = getPostgresConnectionObj().getConn();
				PreparedStatement statement = connection.prepareStatement(sqlSelect);) {
			// Parameters are bound in array order starting at JDBC index 1, so the builder's
			// placeholder order must match its parameter array.
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}

			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				countMap.put(rs.getString("level"), rs.getLong("sum"));
			}
		} catch (SQLException e) {
			// On SQLException the trace is printed and the method goes on with whatever levels
			// were read before the failure, possibly none.
			e.printStackTrace();
		}
		// Levels collected above are folded into an AlarmLevelSum; for example Critical=3 and
		// Info=1 set those two sums and leave the warning sum untouched.
		return this.buildAlarmLevelSum(countMap);
	}

	@Override
	public List<Alarm> selectAlarmByDevices(List<String> deviceList, String level, Integer pageIndex, Integer pageSize) {
		Map<String[], Object> conditions = new HashMap<>();
		if (deviceList != null) {
			// Same filters as countAlarmByDevices, with newest-first sorting and paging added, so
			// the two give a page and its total.
			conditions.put(new String[] { "deviceId", "in" }, deviceList);
		}
		if (!Utils.isEmpty(level)) {
			conditions.put(new String[] { "level", "regex2" }, level);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		Map<String, String> sortMap = new HashMap<>();
		sortMap.put("updateTime", "DESC");
		String order = sqlSortString(sortMap, pageIndex, pageSize);

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause + order;
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public List<Alarm> selectByDeviceIds(List<String> categoryIds, List<String> deviceIds, String... fields) {
		Map<String[], Object> conditions = new HashMap<>();
		if (deviceIds != null) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		if (categoryIds != null) {
			// Unlike selectAlarmBy, an empty categoryIds list is still passed on, because only
			// null is checked here.
			conditions.put(new String[] { "categoryId", "in" }, categoryIds);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause;
		List<String> fieldList = new ArrayList<>();
		// Varargs with no arguments arrive as an empty array, so the loop then adds nothing.
		for (String field : fields)
			fieldList.add(field);
		return executeQuery(fieldList, sqlSelect, parameters);
	}

	@Override
	public List<Alarm> selectAlarmByIds(List<String> ids) {
		// A null list means all alarms, newest first; an empty list still goes to selectAllByIds.
		if (ids != null) {
			return super.selectAllByIds(ids);
		} else {
			String sqlSelect = " SELECT document FROM DView8_Alarm  ORDER BY document ->> 'updateTime' DESC ";
			return executeQuery(new ArrayList<>(), sqlSelect);
		}
	}

	@Override
	public Alarm selectAlarmByDeviceIdAndAlarmRuleId(String deviceId, String alarmId) {
		Map<String[], Object> conditions = new HashMap<>();
		// Both filters are optional here, unlike queryLatelyByDeviceIdAndAlarmId, so empty inputs
		// widen the search before the newest row is taken.
		if (!Utils.isEmpty(deviceId)) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		if (!Utils.isEmpty(alarmId)) {
			conditions.put(new String[] { "alarmRuleId", "equal" }, alarmId);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause
				+ " ORDER BY document ->> 'updateTime' DESC ";
		List<Alarm> datas = executeQuery(new ArrayList<>(), sqlSelect, parameters);
		if (datas.size() == 0) {
			return null;
		}
		return datas.get(0);
	}

	@Override
	public List<Alarm> selectByAlarmRuleIds(List<String> alarmIdList) {
		Map<String[], Object> conditions = new HashMap<>();
		// The rule id list is added without a null or empty check.
		conditions.put(new String[] { "alarmRuleId", "in" }, alarmIdList);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause
				+ " ORDER BY document ->> 'updateTime' DESC ";
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public Long countByDeviceIds(List<String> deviceIds) {
		Map<String[], Object> conditions = new HashMap<>();
		// An empty or null list adds no filter, so the count then covers the whole table.
		if (!Utils.isEmpty(deviceIds)) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT count(*) FROM DView8_Alarm " + whereClause;
		return count(sqlSelect, parameters);
	}

	@Override
	public Long countByNetworkIds(List<String> networkList) {
		Map<String[], Object> conditions = new HashMap<>();
		// The network list is added without a null or empty check.
		conditions.put(new String[] { "networkId", "in" }, networkList);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// Rows are grouped by deviceId, so each result row stands for one device.
		String sqlSelect = " SELECT document ->> 'deviceId' deviceId, COUNT(document ->> 'deviceId') alarmSum FROM DView8_Alarm "
				+ whereClause + " GROUP BY document ->> 'deviceId' ";
		Long count = 0L;

		try (Connection connection = getPostgresConnectionObj().getConn();
				PreparedStatement statement = connection.prepareStatement(sqlSelect);) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}

			ResultSet rs = statement.executeQuery();
			// Counting result rows gives the number of distinct devices with alarms, not the
			// number of alarms; alarms on devices A, A and B give 2.
			while (rs.next()) {
				count++ ;
			}
		} catch (SQLException e) {
			// On failure the trace is printed and the count reached so far is returned, which may
			// be 0.
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public List<String> selectDeviceIdsBylevel(List<String> deviceIds, List<String> level) {
		Map<String[], Object> conditions = new HashMap<>();
		// Both lists are added unguarded as "in" conditions.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		conditions.put(new String[] { "level", "in" }, level);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// GROUP BY on deviceId returns each matching device id once; this uses the inherited
		// executeQuery overload that returns strings.
		String sqlSelect = " SELECT document ->> 'deviceId' deviceId FROM DView8_Alarm " + whereClause
				+ " GROUP BY document ->> 'deviceId' ";
		return executeQuery(sqlSelect, parameters);
	}

	@Override
	public Alarm selectLatelyPortAlarm(String deviceId, String objectId, String objectIndex) {
		Map<String[], Object> conditions = new HashMap<>();
		conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		// The templateId condition receives objectIndex and the ifIndex condition receives
		// objectId, exactly as the parameters are named.
		conditions.put(new String[] { "templateId", "equal" }, objectIndex);
		// Integer.valueOf throws NumberFormatException for a null or non-numeric objectId before
		// any query runs.
		conditions.put(new String[] { "ifIndex", "equal" }, Integer.valueOf(objectId));
		conditions.put(new String[] { "categoryId", "equal" }, "Wired Traffic");

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause
				+ " ORDER BY document ->> 'updateTime' DESC ";
		// Newest match first, and null when there is none.
		List<Alarm> datas = executeQuery(new ArrayList<>(), sqlSelect, parameters);
		if (datas.size() == 0) {
			return null;
		}
		return datas.get(0);
	}

	@Override
	public Long selectCountByDevicePortIdAndAlramLevel(String deviceId, String objectIndex, String level) {
		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(deviceId)) {
			conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		}
		if (!Utils.isEmpty(objectIndex)) {
			// A non-numeric objectIndex throws NumberFormatException; an empty one skips the
			// interface filter.
			conditions.put(new String[] { "ifIndex", "equal" }, Integer.valueOf(objectIndex));
		}
		if (!Utils.isEmpty(level)) {
			conditions.put(new String[] { "level", "regex2" }, level);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT count(*) FROM DView8_Alarm " + whereClause;
		return count(sqlSelect, parameters);
	}

	@Override
	public List<Alarm> queryAlarmBy(List<String> deviceIdList, List<String> levelList, Date startTime, Date endTime) {
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		Map<String[], Object> conditions = new HashMap<>();
		if (deviceIdList != null) {
			// Devices in this list are excluded through "notIn", while the other filters here
			// include matches.
			conditions.put(new String[] { "deviceId", "notIn" }, deviceIdList);
		}
		if (!Utils.isEmpty(levelList)) {
			conditions.put(new String[] { "level", "in" }, levelList);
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

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause;
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public AlarmLevelSum countDeviceAlarmSum(List<String> deviceIds) {
		Map<String[], Object> conditions = new HashMap<>();
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// Same grouped level count as countPortAlarmByDevices but without the category
		// restriction.
		String sqlSelect = " SELECT document ->> 'level' level ,COUNT(document ->> 'level') sum FROM DView8_Alarm "
				+ whereClause + " GROUP BY document ->> 'level' ";
		Map<String, Long> countMap = new HashMap<>();

		try (Connection connection = getPostgresConnectionObj().getConn();
				PreparedStatement statement = connection.prepareStatement(sqlSelect);) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}

			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				countMap.put(rs.getString("level"), rs.getLong("sum"));
			}
		} catch (SQLException e) {
			// Failure handling matches countPortAlarmByDevices: the trace is printed and partial
			// counts are used.
			e.printStackTrace();
		}
		return this.buildAlarmLevelSum(countMap);
	}

	/**
	 * Maps level names case-insensitively onto the three sums; any other level name is ignored,
	 * and sums with no matching row keep whatever AlarmLevelSum starts with.
	 */
	private AlarmLevelSum buildAlarmLevelSum(Map<String, Long> countMap) {
		AlarmLevelSum alarmLevelSum = new AlarmLevelSum();
		for (String level : countMap.keySet()) {
			if (level.equalsIgnoreCase("Critical")) {
				alarmLevelSum.setCriticalSum(countMap.get(level));
			} else if (level.equalsIgnoreCase("Warning")) {
				alarmLevelSum.setWarnungSum(countMap.get(level));
			} else if (level.equalsIgnoreCase("Info")) {
				alarmLevelSum.setInfoSum(countMap.get(level));
			}
		}
		return alarmLevelSum;
	}

	@Override
	public List<Map<String, Object>> countDeviceAlarms(List<String> deviceIds, String categoryId) {
		Map<String[], Object> conditions = new HashMap<>();
		// The level filter is fixed to "Critical" and given to the builder under the "in"
		// operator.
		conditions.put(new String[] { "level", "in" }, "Critical");
		if (!Utils.isEmpty(deviceIds)) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		if (!Utils.isEmpty(categoryId)) {
			// The category is matched against the deviceCategory field, not categoryId as
			// elsewhere in this class.
			conditions.put(new String[] { "deviceCategory", "equal" }, categoryId);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document ->> 'deviceId' deviceId ,COUNT(document ->> 'deviceId') devicesNum FROM DView8_Alarm "
				+ whereClause + " GROUP BY document ->> 'deviceId'  ORDER BY devicesNum DESC ";
		List<Map<String, Object>> resultList = new ArrayList<>();

		try (Connection connection = getPostgresConnectionObj().getConn();
				PreparedStatement statement = connection.prepareStatement(sqlSelect);) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}

			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				Map<String, Object> resultObj = new HashMap<>();
				resultObj.put("deviceId", rs.getString("deviceId"));
				// The count column is read with getString, so devicesNum holds a String in each
				// result map, not a number.
				resultObj.put("devicesNum", rs.getString("devicesNum"));
				resultList.add(resultObj);
			}
		} catch (SQLException e) {
			// On failure the rows read so far are returned.
			e.printStackTrace();
		}
		return resultList;
	}

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		// An empty or null list returns 0 without touching the database, so an empty input can
		// never turn into an unfiltered delete.
		if (Utils.isEmpty(deviceIds))
			return 0;

		Map<String[], Object> conditions = new HashMap<>();
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);

		// The inherited deleteByCondition receives the builder's clause and parameters and returns
		// the count it reports.
		return super.deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
	}

	@Override
	public Long countAlarmSumByLinks(List<String> deviceIds, List<String> ifIndexs, String LEVELS) {
		Map<String[], Object> conditions = new HashMap<>();
		if (deviceIds != null) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		// ifIndexs is checked only for null and passed as strings, while other methods pass
		// integer interface indexes.
		if(ifIndexs != null) {
			conditions.put(new String[] { "ifIndex", "in" }, ifIndexs);
		}
		if (!Utils.isEmpty(LEVELS)) {
			conditions.put(new String[] { "level", "regex2" }, LEVELS);
		}
		// The category is always fixed to "Wired Traffic", whatever the other filters are.
		conditions.put(new String[] { "categoryId", "equal" }, "Wired Traffic");

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT count(*) FROM DView8_Alarm " + whereClause;
		return count(sqlSelect, parameters);
	}

	@Override
	public List<Alarm> queryByDeviceIdAndTemplateId(String deviceId, String templateId, String categoryId) {
		Map<String[], Object> conditions = new HashMap<>();
		// deviceId is always required; templateId and categoryId are optional narrowers.
		conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		if (!Utils.isEmpty(templateId)) {
			conditions.put(new String[] { "templateId", "equal" }, templateId);
		}
		if (!Utils.isEmpty(categoryId)) {
			conditions.put(new String[] { "categoryId", "equal" }, categoryId);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause;
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public List<Alarm> selectPortAlarms(String deviceId, Integer objectIndex, List<String> objectIds) {
		Map<String[], Object> conditions = new HashMap<>();
		conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		// objectIndex is added even when null; only the template id list is optional.
		conditions.put(new String[] { "ifIndex", "equal" }, objectIndex);
		if (!Utils.isEmpty(objectIds)) {
			conditions.put(new String[] { "templateId", "in" }, objectIds);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause;
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public List<Alarm> selectMonitorAlarms(String deviceId, String monitorCategoryId, List<String> templateIds) {
		Map<String[], Object> conditions = new HashMap<>();
		// All three filters are unguarded, so each argument is expected to be present.
		conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		conditions.put(new String[] { "categoryId", "equal" }, monitorCategoryId);
		conditions.put(new String[] { "templateId", "in" }, templateIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause;
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public List<Alarm> selectMonitorAlarms(List<String> deviceIds, String categoryId) {
		Map<String[], Object> conditions = new HashMap<>();
		// The overload for many devices filters by device list and category only.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		conditions.put(new String[] { "categoryId", "equal" }, categoryId);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause;
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public List<Alarm> selectAlarms(AlarmQueryDTO alarmQueryDTO) {
		Map<String[], Object> conditions = new HashMap<>();
		// A null DTO leaves the map empty, so the query returns every alarm.
		if (null != alarmQueryDTO) {
			if (!Utils.isEmpty(alarmQueryDTO.getDeviceId())) {
				conditions.put(new String[] { "deviceId", "equal" }, alarmQueryDTO.getDeviceId());
			}
			if (!Utils.isEmpty(alarmQueryDTO.getDeviceIds())) {
				// A single deviceId and a deviceIds list can both be set; because the array keys
				// differ, both conditions are kept and must both match.
				conditions.put(new String[] { "deviceId", "in" }, alarmQueryDTO.getDeviceIds());
			}
			if (!Utils.isEmpty(alarmQueryDTO.getCategoryId())) {
				conditions.put(new String[] { "categoryId", "equal" }, alarmQueryDTO.getCategoryId());
			}
			if (!Utils.isEmpty(alarmQueryDTO.getCategoryIds())) {
				conditions.put(new String[] { "categoryId", "in" }, alarmQueryDTO.getCategoryIds());
			}
			if (!Utils.isEmpty(alarmQueryDTO.getTemplateId())) {
				conditions.put(new String[] { "templateId", "equal" }, alarmQueryDTO.getTemplateId());
			}
			if (!Utils.isEmpty(alarmQueryDTO.getTemplateIds())) {
				conditions.put(new String[] { "templateId", "in" }, alarmQueryDTO.getTemplateIds());
			}
			if (null != alarmQueryDTO.getIfIndex()) {
				// The same double-condition rule applies to ifIndex and ifIndexes.
				conditions.put(new String[] { "ifIndex", "equal" }, alarmQueryDTO.getIfIndex());
			}
			if (!Utils.isEmpty(alarmQueryDTO.getIfIndexes())) {
				conditions.put(new String[] { "ifIndex", "in" }, alarmQueryDTO.getIfIndexes());
			}
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause;
		return executeQuery(new ArrayList<>(), sqlSelect, parameters);
	}

	@Override
	public List<String> queryLevelsByDevId(String deviceId) {
		// An empty or null deviceId returns null, not an empty list.
		if (Utils.isEmpty(deviceId)) {
			return null;
		}
		List<String> levels = new ArrayList<>();

		// The doubled question mark is the PostgreSQL JDBC escape for the jsonb ? operator,
		// leaving the single ? as the bound deviceId parameter.
		String sqlSelect = " SELECT document FROM DView8_Alarm WHERE document -> 'deviceId' ?? ? ";
		List<Alarm> alarms = executeQuery(new ArrayList<>(), sqlSelect, deviceId);
		if (!Utils.isEmpty(alarms)) {
			for (Alarm alarm : alarms) {
				if (alarm != null) {
					if (!Utils.isEmpty(alarm.getLevel())) {
						// Levels are collected in first-seen order with duplicates dropped, using
						// a linear contains check on the list.
						if (!levels.contains(alarm.getLevel())) {
							levels.add(alarm.getLevel());
						}
					}
				}
			}
		}
		return levels;
	}

	@Override
	public void removeMigrationData() {
		// Selects alarms whose id matches, case-insensitively, a pattern beginning with "000000-"
		// and ending with "-000000".
		String sqlSelect = " SELECT document FROM DView8_Alarm  WHERE document->> 'id' ~* '^000000-.*?-000000$'";
		List<Alarm> datas = executeQuery(new ArrayList<>(), sqlSelect);
		for (Alarm data : datas) {
			// Matches are deleted one by one by id, so each is a separate delete call.
			super.deleteById(data.getId());
		}
	}

	@Override
	public List<Alarm> queryByDeviceIds(List<String> deviceIds, String... fields) {
		Map<String[], Object> conditions = new HashMap<>();
		// The device list is added without a check; the fields array is copied into the column
		// list below.
		conditions.put(new String[] { "deviceId", "in" }, deviceIds);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause;
		List<String> fieldList = new ArrayList<>();
		for (String field : fields)
			fieldList.add(field);
		return executeQuery(fieldList, sqlSelect, parameters);
	}

	@Override
	public List<Alarm> queryAlarmByDeviceIdAndIndexes(Map<String, List<String>> deviceId2IfIndexes, String categoryId, String templateId) {
		// Builds one OR group per device. For a map of d1 to [1, 2] the text is "OR ( document ->
		// 'deviceId' ?? ? AND document ->> 'ifIndex' IN (?,?) )" and the parameters are d1, 1, 2.
		String orConditions = "";
		List<Object> orParameters = new ArrayList<>();
		for(String key : deviceId2IfIndexes.keySet()) {
			orParameters.add(key);
			String ifIndexes = "";
			for(String ifIndex : deviceId2IfIndexes.get(key)) {
				// A leading comma is added before every placeholder and removed with substring(1),
				// so an empty index list throws StringIndexOutOfBoundsException; each list needs
				// at least one entry.
				ifIndexes += ",?";
				// ifIndex is read as text through ->>, so each index is bound as a string.
				orParameters.add(ifIndex.toString());
			}
			orConditions += "OR ( document -> 'deviceId' ?? ?  AND document ->> 'ifIndex' IN ("+ ifIndexes.substring(1)+") )";
		}

		Map<String[], Object> conditions = new HashMap<>();
		conditions.put(new String[] { "templateId", "equal" }, templateId);
		conditions.put(new String[] { "categoryId", "equal" }, categoryId);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// substring(2) drops the leading "OR" of the first group, so an empty map throws
		// StringIndexOutOfBoundsException. The appended AND needs the builder's clause to already
		// contain a WHERE.
		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause + " AND (" + orConditions.substring(2) + ")";
		// device ids and interface indexes are bound after the where clause parameters
		List<Object> allParameters = new ArrayList<>(Arrays.asList(parameters));
		// Placeholder order in the SQL is the builder's clause first, then the OR groups, which
		// matches this concatenation.
		allParameters.addAll(orParameters);
		return executeQuery(new ArrayList<>(), sqlSelect, allParameters.toArray());
	}

	@Override
	public Long countByDeviceIdAndLevel(List<String> deviceList, String level, String categoryId) {
		Map<String[], Object> conditions = new HashMap<>();
		// Same filter pattern as countAlarmByDevices, plus an optional category equality.
		if (deviceList != null) {
			conditions.put(new String[] { "deviceId", "in" }, deviceList);
		}
		if (!Utils.isEmpty(level)) {
			conditions.put(new String[] { "level", "regex2" }, level);
		}
		if (!Utils.isEmpty(categoryId)) {
			conditions.put(new String[] { "categoryId", "equal" }, categoryId);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT count(*) FROM DView8_Alarm " + whereClause;
		return count(sqlSelect, parameters);
	}

	@Override
	public void updateAlarms(List<Alarm> alarms) {
		// Batch update is delegated to the inherited method, which updates by each alarm's id.
		super.batchUpdateById(alarms);
	}

	@Override
	public List<Alarm> queryAlarmByDeviceIdsAndIndexsAndTemplateIds(String categoryId, List<String> deviceIds, List<String> ifIndexs,
			List<String> templateIds, String... fields) {
		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(deviceIds)) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		if (!Utils.isEmpty(ifIndexs)) {
			// String indexes are parsed to integers to match the integer form used by the other
			// ifIndex filters; a non-numeric entry throws NumberFormatException.
			List<Integer> ifIndexList = ifIndexs.stream()
						.map(Integer::parseInt)
						.collect(Collectors.toList());
			conditions.put(new String[] { "ifIndex", "in" }, ifIndexList);
		}
		if (!Utils.isEmpty(templateIds)) {
			conditions.put(new String[] { "templateId", "in" }, templateIds);
		}
		if (!Utils.isEmpty(categoryId)) {
			// The categoryId argument is matched against the document's "type" field.
			conditions.put(new String[] { "type", "equal" }, categoryId);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause;
		List<String> fieldList = new ArrayList<>();
		// Unlike selectAlarmBy, a null fields array is not guarded here.
		for (String field : fields) {
			fieldList.add(field);
		}
		return executeQuery(fieldList, sqlSelect, parameters);
	}

	@Override
	public void retainAlarms(int remain) {
		// The total row count is read first, so nothing is deleted when the table already holds
		// remain rows or fewer; with 1000 rows and remain 800, deletion is delegated.
		long count = super.count();
		if (count <= remain) {
			return;
		}

		// The inherited deleteAndNumberToRetain decides which rows survive.
		super.deleteAndNumberToRetain(remain);
	}

	@Override
	public Long countAlarmByLevelAndType(String levels, List<String> deviceIds, String search) {
		Map<String[], Object> conditions = new HashMap<>();
		if (deviceIds != null) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		if(!Utils.isEmpty(levels)) {
			conditions.put(new String[] { "level", "regex2" }, levels);
		}
		if (!Utils.isEmpty(search)) {
			conditions.put(new String[] { "message", "regex" }, search);
		}
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();
		String sqlSelect = " SELECT count(*) FROM DView8_Alarm " + whereClause;
		return count(sqlSelect, parameters);
	}

	@Override
	public AlarmLevelSum statisticDeviceAlarmSum(String deviceId, List<Integer> ifIndexes) {
		Map<String[], Object> conditions = new HashMap<>();
		// Both filters are added unguarded; the grouped counts then pass through
		// buildAlarmLevelSum.
		conditions.put(new String[] { "deviceId", "equal" }, deviceId);
		conditions.put(new String[] { "ifIndex", "in" }, ifIndexes);

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT document ->> 'level' level ,COUNT(document ->> 'level') sum FROM DView8_Alarm "
				+ whereClause + " GROUP BY document ->> 'level' ";
		Map<String, Long> countMap = new HashMap<>();

		try (Connection connection = getPostgresConnectionObj().getConn();
				PreparedStatement statement = connection.prepareStatement(sqlSelect);) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}

			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				countMap.put(rs.getString("level"), rs.getLong("sum"));
			}
		} catch (SQLException e) {
			// On failure the trace is printed and the partial level map is still summarized.
			e.printStackTrace();
		}
		return this.buildAlarmLevelSum(countMap);
	}

	@Override
	public List<Alarm> queryLatelyAlarm(List<String> deviceIds, Integer pageIndex, Integer pageSize,
			Map<String, String> sortMap, String... fields) {
		Map<String[], Object> conditions = new HashMap<>();
		if (deviceIds != null) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String order = "";
		// An empty or null sortMap falls back to createTime descending, so paging always has an
		// order.
		if(Utils.isEmpty(sortMap)) {
			Map<String, String> defaultSortMap = new HashMap<>();
			defaultSortMap.put("createTime", "DESC");
			order = sqlSortString(defaultSortMap, pageIndex, pageSize);
		}else {
			order = sqlSortString(sortMap, pageIndex, pageSize);
		}
		String sqlSelect = " SELECT document FROM DView8_Alarm " + whereClause + order;
		ArrayList<String> columns = new ArrayList<>();
		if(null != fields && fields.length > 0) {
			for(String field : fields) {
				// Empty field names are skipped, so a call with only "" gives an empty column
				// list.
				if(!field.equals(""))
				columns.add(field);
			}
		}
		return executeQuery(columns, sqlSelect, parameters);
	}

	@Override
	public Long countAlarm(List<String> deviceIds) {
		Map<String[], Object> conditions = new HashMap<>();
		// A null list counts the whole table; an empty list still goes to the builder as an "in"
		// condition.
		if (deviceIds != null) {
			conditions.put(new String[] { "deviceId", "in" }, deviceIds);
		}

		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(conditions);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String sqlSelect = " SELECT count(*) FROM DView8_Alarm " + whereClause;
		return count(sqlSelect, parameters);
	}
}
