/*
 * Stores and queries configuration tasks as JSON documents in the DView8_ConfigTask table through
 * the inherited PostgreSQL persistence base. Plain create, read, update and delete calls go
 * straight to the base class. Most lookups instead fill a map of {field, operator} keys with
 * values, turn it into a WHERE clause through SqlConditionBuilder or sqlConditionString, and
 * append that clause to a SELECT on the document column. buildTaskQuery turns a loose filter map
 * into a sorted, paged query shared by both pageConfigTasks overloads and countConfigTasks.
 * getEntityClass supplies a time-based OR clause used both for overtime filtering and by
 * countCurrentTasks. Updates to the allConfigResults list read the stored task first, change the
 * list in memory and write it back by id.
 */
package com.drarano.dview8.database.repository.maintenance.postgresdb;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.maintenance.ConfigTaskPersistence;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Spring service whose entity is ConfigTask with a String id; every public method overrides
 * ConfigTaskPersistence and works on DView8_ConfigTask, and removeMigrationData also deletes from
 * DView8_QuickConfig.
 */
@Service
public class ConfigTaskPostgresDB extends DViewPersistencePostgresDB<ConfigTask, String>
		implements ConfigTaskPersistence {

	@Override
	public void saveConfigTask(ConfigTask configTask) {
		super.insert(configTask);
	}

	@Override
	public ConfigTask queryConfigTaskById(String configTaskId) {
		return super.selectById(configTaskId);
	}

	@Override
	public void updateConfigTask(ConfigTask configTask) {
		// The whole bean is turned into a map and written under the bean's own id, so that id must
		// be set.
		Map<String, Object> data = super.bean2Map(configTask);
		super.updateById(configTask.getConfigTaskId(), data);
	}

	@Override
	public List<ConfigTask> pageConfigTasks(Map<String, Object> queryConfigTask) {
		String query = buildTaskQuery(queryConfigTask);
		List<ConfigTask> results = this.executeQuery(new ArrayList<String>(), query);

		// A LinkedHashSet drops entries that ConfigTask.equals treats as equal while keeping the
		// first-seen order, so the SQL sort survives.
		LinkedHashSet<ConfigTask> hs = new LinkedHashSet<>(results);

		return new ArrayList<>(hs);
	}

	@Override
	public void deleteConfigTask(String configTaskId) {
		super.deleteById(configTaskId);
	}

	@Override
	public List<ConfigTask> queryCurrentConfigTaskByName(String taskName) {
		// Only status 1 or 2 counts as current here and in the other current-task queries of this
		// class.
		List<String> statusList = new ArrayList<>();
		statusList.add("1");
		statusList.add("2");

		// String[] keys hash by identity, so every put adds its own condition and no two keys ever
		// merge; each pair holds a field name and an operator.
		Map<String[], Object> queryConfigTask = new HashMap<String[], Object>();
		queryConfigTask.put(new String[] { "taskName", "equal" }, taskName);
		queryConfigTask.put(new String[] { "status", "in" }, statusList);

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(queryConfigTask);

		// Clause and parameters come from the same builder, so each placeholder lines up with its
		// value.
		String conditions = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		String query = " SELECT document FROM DView8_ConfigTask  " + conditions;

		return this.executeQuery(new ArrayList<String>(), query, parameters);
	}

	@Override
	public List<ConfigTask> queryCurrentTaskByConfigType(String configType) {
		List<String> statusList = new ArrayList<>();
		statusList.add("1");
		statusList.add("2");

		Map<String[], Object> queryConfigTask = new HashMap<String[], Object>();
		// An empty config type drops that filter, so every task with status 1 or 2 is returned.
		if (!Utils.isEmpty(configType)) {
			queryConfigTask.put(new String[] { "configType", "equal" }, configType);
		}
		queryConfigTask.put(new String[] { "status", "in" }, statusList);

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(queryConfigTask);

		String conditions = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		String query = " SELECT document FROM DView8_ConfigTask  " + conditions;

		return this.executeQuery(new ArrayList<String>(), query, parameters);
	}

	@Override
	public List<ConfigTask> queryConfigTaskByIds(List<String> ids) {
		// An empty id list returns an empty result without touching the database.
		if (Utils.isEmpty(ids)) {
			return new ArrayList<>();
		}

		return super.selectAllByIds(ids);
	}

	@Override
	public List<ConfigTask> queryTasksByStatusAndConfigType(List<String> statusList, List<String> configTypeList) {

		Map<String[], Object> queryConfigTask = new HashMap<String[], Object>();

		// Each list filter is added only when non-empty, so two empty lists leave the builder with
		// no conditions.
		if (!Utils.isEmpty(configTypeList)) {
			queryConfigTask.put(new String[] { "configType", "in" }, configTypeList);
		}

		if (!Utils.isEmpty(statusList)) {
			queryConfigTask.put(new String[] { "status", "in" }, statusList);
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(queryConfigTask);

		String conditions = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		String query = " SELECT document FROM DView8_ConfigTask " + conditions;

		return this.executeQuery(new ArrayList<String>(), query, parameters);
	}

	@Override
	public void removeConfigTasks(int numberToRetain) {
		// Deletes only when more rows exist than should be kept; e.g. 120 rows with numberToRetain
		// 100 calls deleteAndNumberToRetain(100), while 80 rows return at once.
		long count = super.count();
		if (count <= numberToRetain) {
			return;
		}
		super.deleteAndNumberToRetain(numberToRetain);
	}

	@Override
	public void updateConfigTasks(List<ConfigTask> configTasks) {
		super.batchUpdateById(configTasks);
	}

	@Override
	public void saveConfigTasks(List<ConfigTask> tasks) {
		super.batchInsert(tasks);

	}

	@Override
	public void removeMigrationData() {
		// ~* is PostgreSQL's case-insensitive regex match; the pattern picks ids that begin with
		// 000000- and end with -000000.
		String query = "DELETE FROM DView8_ConfigTask WHERE document ->> 'configTaskId' ~* ?";
		String query2 = "DELETE FROM DView8_QuickConfig WHERE document ->> 'quickConfigId' ~* ?";

		try (Connection connection = getPostgresConnectionObj().getConn();
				PreparedStatement preparedStatement = connection.prepareStatement(query);
				PreparedStatement preparedStatement2 = connection.prepareStatement(query2)) {

			// Both statements share the connection opened by the try, which closes all three
			// resources afterwards.
			preparedStatement.setString(1, "^000000-.*?-000000$");
			preparedStatement2.setString(1, "^000000-.*?-000000$");

			// Tasks are deleted before quick configs; if the first update throws, the second never
			// runs, and the exception is only printed, so callers see no failure.
			preparedStatement.executeUpdate();
			preparedStatement2.executeUpdate();
		} catch (SQLException | NullPointerException e) {
			e.printStackTrace();
		}

	}

	@Override
	public List<ConfigTask> queryProfileCurrentTasks(List<String> profileContentId) {
		List<String> statusList = new ArrayList<>();
		statusList.add("1");
		statusList.add("2");

		Map<String[], Object> queryConfigTask = new HashMap<String[], Object>();
		// Restricts the match to Advanced Config tasks whose configContentId is one of the given
		// ids.
		queryConfigTask.put(new String[] { "configType", "equal" }, "Advanced Config");
		queryConfigTask.put(new String[] { "status", "in" }, statusList);
		queryConfigTask.put(new String[] { "configContentId", "in" }, profileContentId);

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(queryConfigTask);

		String conditions = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		String query = " SELECT document FROM DView8_ConfigTask  " + conditions;

		// Only these three fields are requested for each matching task.
		List<String> fieldToSelect = new ArrayList<>();
		fieldToSelect.add("configTaskId");
		fieldToSelect.add("configContentId");
		fieldToSelect.add("userRoleLevel");

		return this.executeQuery(fieldToSelect, query, parameters);
	}

	@Override
	public void updateConfigTasks(List<ConfigTask> configTasks, String... fieldUpdates) {
		// A null varargs array falls back to a full batch update; a call with no field names
		// passes an empty array instead, which writes nothing.
		if (fieldUpdates == null) {
			super.batchUpdateById(configTasks);
			return;
		}

		for (ConfigTask configTask : configTasks) {

			// Tasks without an id are skipped, since every write is addressed by id.
			if (Utils.isEmpty(configTask.getConfigTaskId())) {
				continue;
			}

			Map<String, Object> data = new HashMap<String, Object>();

			// data is kept across the field loop, so each updateById writes every field read so
			// far; e.g. fields a then b give one write of {a} and then one of {a, b}.
			for (String field : fieldUpdates) {

				if (field != null) {

					Object value = null;
					try {
						// getDeclaredField sees only fields declared on the runtime class itself;
						// a name not found, or any other reflection error, skips that field
						// without a write.
						Field f = configTask.getClass().getDeclaredField(field);
						f.setAccessible(true);
						value = f.get(configTask);
						data.put(field, value);
					} catch (Exception e2) {
						continue;
					}

					super.updateById(configTask.getConfigTaskId(), data);
				}

			}

		}
	}

	@Override
	public long countCurrentTasks() {
		// The time-based clause is plain text with no parameter array, because count receives only
		// the query string.
		String condition = this.getEntityClass();
		String query = " SELECT count(*) FROM DView8_ConfigTask WHERE " + condition;
		long size = super.count(query);
		return size;
	}

	/**
	 * Builds a parenthesised OR of four condition groups; both cutoffs come from one captured
	 * date, so they stay exactly 20 minutes apart.
	 */
	private String getEntityClass() {
		List<String> configTypesList = Lists.newArrayList();
		configTypesList.add("Backup");
		configTypesList.add("Restore");
		configTypesList.add("Firmware Upgrade");

		Date date = new Date();
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date);
		// 600 seconds back; e.g. at 12:00:00 the cutoff is 11:50:00, and only tasks with
		// executeDate at or before that time match this group.
		rightNow.add(Calendar.SECOND, -600);

		String[] entityClass = new String[4];

		// Backup, Restore and Firmware Upgrade tasks with status 1 whose execute date
		// is at least 10 minutes ago
		Map<String[], Object> queryConfigTask = new HashMap<String[], Object>();
		queryConfigTask.put(new String[] { "status", "equal" }, "1");
		queryConfigTask.put(new String[] { "configType", "in" }, configTypesList);
		queryConfigTask.put(new String[] { "executeDate", "lessEqual" }, rightNow.getTime());
		queryConfigTask.put(new String[] { "immediatelyExecute", "equal" }, true);
		// The same map is reused for every group, so it is cleared before each new group is
		// filled.
		entityClass[0] = sqlConditionString(queryConfigTask);

		// Resetting to the captured date stops the 1800 seconds from stacking on the earlier 600;
		// at 12:00:00 this cutoff is 11:30:00.
		rightNow.setTime(date);
		rightNow.add(Calendar.SECOND, -1800);

		// other config types with status 1 whose execute date is at least 30 minutes ago
		queryConfigTask.clear();
		queryConfigTask.put(new String[] { "status", "equal" }, "1");
		// notIn with the same list makes groups 0 and 1 cover disjoint config types, each with its
		// own waiting time.
		queryConfigTask.put(new String[] { "configType", "notIn" }, configTypesList);
		queryConfigTask.put(new String[] { "executeDate", "lessEqual" }, rightNow.getTime());
		queryConfigTask.put(new String[] { "immediatelyExecute", "equal" }, true);
		entityClass[1] = sqlConditionString(queryConfigTask);

		// tasks with status 2
		queryConfigTask.clear();
		queryConfigTask.put(new String[] { "status", "equal" }, "2");
		entityClass[2] = sqlConditionString(queryConfigTask);

		// tasks with status 1 that are not executed immediately
		queryConfigTask.clear();
		queryConfigTask.put(new String[] { "status", "equal" }, "1");
		queryConfigTask.put(new String[] { "immediatelyExecute", "equal" }, false);
		entityClass[3] = sqlConditionString(queryConfigTask);

		String query = " ( ";

		// Joins the groups as ( (g0) OR (g1) OR (g2) OR (g3) ); the bound 3 must match the array
		// size of four.
		for (int i = 0; i <= 3; i++) {
			query += "(";
			// Strips the WHERE keyword from each group so all four fit in one expression; the
			// caller adds its own WHERE or AND.
			query += entityClass[i].replace(" WHERE ", "");
			query += ") ";

			if (i != 3) {
				query += "OR ";
			}
		}
		query += " ) ";

		return query;
	}

	@Override
	public void deleteConfigTasks(List<String> configTaskIds) {
		super.deleteAll(configTaskIds);
	}

	@Override
	public List<ConfigTask> queryCurrentTaskByDeviceIds(List<String> deviceId) {

		List<String> statusList = new ArrayList<>();
		statusList.add("1");
		statusList.add("2");

		Map<String[], Object> queryConfigTask = new HashMap<String[], Object>();

		queryConfigTask.put(new String[] { "status", "in" }, statusList);

		if (!Utils.isEmpty(deviceId)) {
			queryConfigTask.put(new String[] { "devices,id", "arrayIn" }, deviceId);
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(queryConfigTask);

		String conditions = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();

		// The comma join expands each task into one row per element of its devices array, so a
		// task matching several listed devices comes back several times, and one with an empty
		// array yields no row.
		String query = " SELECT document FROM DView8_ConfigTask , jsonb_array_elements(document -> 'devices') devices  "
				+ conditions;

		List<ConfigTask> results = this.executeQuery(new ArrayList<String>(), query, parameters);
		// Collapses those repeats to one entry per equal task, keeping first-seen order.
		LinkedHashSet<ConfigTask> hs = new LinkedHashSet<>(results);

		return new ArrayList<>(hs);

	}

	@Override
	public List<ConfigTask> queryCurrentTaskByConfigTypes(List<String> configTypes, String... fieldsToSelect) {
		List<String> statusList = new ArrayList<>();
		statusList.add("1");
		statusList.add("2");

		Map<String[], Object> queryConfigTask = new HashMap<String[], Object>();

		queryConfigTask.put(new String[] { "status", "in" }, statusList);
		if (!Utils.isEmpty(configTypes)) {
			queryConfigTask.put(new String[] { "configType", "in" }, configTypes);
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(queryConfigTask);

		String conditions = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		String query = " SELECT document FROM DView8_ConfigTask  " + conditions;

		List<String> fieldToSelect = new ArrayList<>();
		for (String field : fieldsToSelect) {
			fieldToSelect.add(field);
		}
		return this.executeQuery(fieldToSelect, query, parameters);
	}

	@Override
	public List<ConfigTask> pageConfigTasks(Map<String, Object> queryConfigTask, String... fieldsToSelect) {
		if (fieldsToSelect == null) {
			// A null array delegates to the single-argument overload; an empty array still takes
			// this path with an empty field list.
			return this.pageConfigTasks(queryConfigTask);
		}
		List<String> fieldToSelect = new ArrayList<>();
		for (String field : fieldsToSelect) {
			fieldToSelect.add(field);
		}
		String query = buildTaskQuery(queryConfigTask);
		List<ConfigTask> results = this.executeQuery(fieldToSelect, query);

		LinkedHashSet<ConfigTask> hs = new LinkedHashSet<>(results);

		return new ArrayList<>(hs);
	}

	@Override
	public void addToSetConfigTasks(List<ConfigTask> configTasks, String... fieldUpdates) {

		for (ConfigTask configTask : configTasks) {

			if (Utils.isEmpty(configTask.getConfigTaskId())) {
				continue;
			}

			Map<String, Object> data = new HashMap<String, Object>();

			for (String field : fieldUpdates) {

				if (field != null) {

					// Only the allConfigResults name is acted on; any other name in fieldUpdates
					// is ignored.
					if ("allConfigResults".equals(field)) {

						if (!Utils.isEmpty(configTask.getAllConfigResults())) {
							// Reads the stored task first, so the append builds on what is in the
							// database, not on the caller's copy.
							List allConfigResults = this.selectById(configTask.getConfigTaskId())
									.getAllConfigResults();

							if (Utils.isEmpty(allConfigResults)) {
								allConfigResults = new ArrayList<>();
							}

							// New results are appended rather than replacing the list; e.g. 2
							// stored entries plus 1 carried on the task are written back as 3.
							allConfigResults.addAll(configTask.getAllConfigResults());

							data.put("allConfigResults", allConfigResults);
							super.updateById(configTask.getConfigTaskId(), data);

						}

					}

				}

			}

		}
	}

	@Override
	public List<ConfigTask> queryEndUpgradeTasks(String... fieldsToSelect) {

		List<String> latestResults = Lists.newArrayList();
		latestResults.add("Delivering");
		latestResults.add("Upgrading: Waiting to reboot manually");
		latestResults.add("Done");

		Map<String[], Object> queryConfigTask = new HashMap<String[], Object>();
		// Matches status 3 tasks whose latestResult is exactly one of the three listed texts.
		queryConfigTask.put(new String[] { "latestResult", "in" }, latestResults);
		queryConfigTask.put(new String[] { "status", "equal" }, "3");

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(queryConfigTask);

		String conditions = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		List<String> fieldToSelect = new ArrayList<>();

		// A null array leaves the field list empty instead of failing in the loop.
		if (fieldsToSelect != null) {
			for (String field : fieldsToSelect) {
				fieldToSelect.add(field);
			}
		}
		String query = " SELECT document FROM DView8_ConfigTask " + conditions;

		return this.executeQuery(fieldToSelect, query, parameters);
	}

	@Override
	public void popLastResultTasks(List<ConfigTask> configTasks) {
		for (ConfigTask configTask : configTasks) {
			if (Utils.isEmpty(configTask.getConfigTaskId())) {
				continue;
			}

			// The caller's results list only acts as a trigger; the entry removed comes from the
			// stored task.
			if (Utils.isEmpty(configTask.getAllConfigResults())) {
				continue;
			}

			ConfigTask configTaskUpdated = this.selectById(configTask.getConfigTaskId());
			List allConfigResults = configTaskUpdated.getAllConfigResults();

			// Drops the last stored entry; e.g. 3 stored results are written back as 2. The stored
			// list must not be empty here.
			allConfigResults.remove(allConfigResults.size() - 1);

			Map<String, Object> data = new HashMap<String, Object>();
			data.put("allConfigResults", allConfigResults);

			super.updateById(configTaskUpdated.getConfigTaskId(), data);

		}
	}

	@Override
	public long countConfigTasks(Map<String, Object> queryConfigTask) {
		// All tasks that match count, not only those of the asked page.
		Map<String, Object> countQuery = new HashMap<>(queryConfigTask);
		// Removing the paging keys from a copy leaves the caller's map unchanged and gives
		// buildTaskQuery null page values.
		countQuery.remove("pageNo");
		countQuery.remove("pageSize");
		String query = buildTaskQuery(countQuery);
		// Counts by loading the matching documents and removing duplicates in the same way
		// pageConfigTasks does, not with SQL count.
		List<ConfigTask> results = this.executeQuery(new ArrayList<String>(), query);
		LinkedHashSet<ConfigTask> hs = new LinkedHashSet<>(results);
		return hs.size();
	}

	@Override
	public void updateTaskResults(List<DeviceConfigResult> results) {
		for (DeviceConfigResult deviceConfigResult : results) {

			// The two lateral expansions yield one row per device result inside each run, kept
			// when the task id equals configScheduleId, the run's executeTime matches and the
			// device entry has the given deviceId.
			String query = " SELECT document FROM DView8_ConfigTask ,jsonb_array_elements(document -> 'allConfigResults') allConfigResults "
					+ ",jsonb_array_elements(allConfigResults -> 'configResults') configResults  "
					+ " WHERE document->>'configTaskId'= ? AND allConfigResults->>'executeTime'= ? AND jsonb_extract_path_text(configResults,'deviceId') = ? ";
			List<ConfigTask> configTasks = this.executeQuery(new ArrayList<String>(), query,
					deviceConfigResult.getConfigScheduleId(), deviceConfigResult.getExecuteTime(),
					deviceConfigResult.getDeviceId());
			// Results with no matching task, run or device are skipped.
			if (configTasks.isEmpty()) {
				continue;
			}

			// Keys are dotted paths into the document; the run-level deliverStatus is set to
			// Failed To Deliver, while the device-level fields come from the result.
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("allConfigResults.deliverStatus", "Failed To Deliver");
			data.put("allConfigResults.configResults.configSuccess", deviceConfigResult.getConfigSuccess());
			data.put("allConfigResults.configResults.deliverStatus", deviceConfigResult.getDeliverStatus());
			// Every returned row shares the task id that the WHERE fixed, so the first row's id is
			// used.
			super.updateById(configTasks.get(0).getConfigTaskId(), data);
		}

	}

	/**
	 * Returns an empty string for a null map; otherwise each non-null filter becomes a condition,
	 * overTime may add the getEntityClass clause, and sorts, pageNo and pageSize shape the
	 * ordering and paging.
	 */
	private String buildTaskQuery(Map<String, Object> queryConfigTask) {
		String query = "";
		if (queryConfigTask != null) {

			Map<String[], Object> queryParams = new HashMap<String[], Object>();

			// Caller keys such as taskIds or configTypes are mapped here to stored field names and
			// operators.
			if (queryConfigTask.get("taskIds") != null) {
				queryParams.put(new String[] { "id", "in" }, queryConfigTask.get("taskIds"));
			}

			if (queryConfigTask.get("status") != null) {
				queryParams.put(new String[] { "status", "in" }, queryConfigTask.get("status"));
			}

			if (queryConfigTask.get("recurrent") != null) {
				queryParams.put(new String[] { "recurrent", "equal" }, queryConfigTask.get("recurrent"));
			}

			if (queryConfigTask.get("taskName") != null) {
				// taskName, createUserName and function use the regex operator, so their values
				// act as patterns rather than exact text.
				queryParams.put(new String[] { "taskName", "regex" }, queryConfigTask.get("taskName"));
			}

			if (queryConfigTask.get("createUserName") != null) {
				queryParams.put(new String[] { "createUserName", "regex" }, queryConfigTask.get("createUserName"));
			}

			if (queryConfigTask.get("configTypes") != null) {
				queryParams.put(new String[] { "configType", "in" }, queryConfigTask.get("configTypes"));
			}

			if (queryConfigTask.get("function") != null) {
				queryParams.put(new String[] { "function", "regex" }, queryConfigTask.get("function"));
			}

			if (queryConfigTask.get("latestResult") != null) {
				queryParams.put(new String[] { "latestResult", "equal" }, queryConfigTask.get("latestResult"));
			}

			// Keeps tasks whose userRoleLevel is at or above the given level.
			if (queryConfigTask.get("userRoleLevel") != null) {
				queryParams.put(new String[] { "userRoleLevel", "greaterEqual" },
						queryConfigTask.get("userRoleLevel"));
			}

			if (queryConfigTask.get("configContentId") != null) {
				queryParams.put(new String[] { "configContentId", "equal" }, queryConfigTask.get("configContentId"));
			}

			if (queryConfigTask.get("customViewConfig") != null) {

				// The value must be a Boolean; it is negated and excluded, e.g. true becomes notIn
				// [false], which keeps every task whose flag is not false.
				queryParams.put(new String[] { "customViewConfig", "notIn" },
						Lists.newArrayList(!(boolean) queryConfigTask.get("customViewConfig")));
			}

			if (queryConfigTask.get("createTimeFrom") != null) {
				// Each From/To pair gives an inclusive range, and either end may be set alone.
				queryParams.put(new String[] { "createTime", "greaterEqual" }, queryConfigTask.get("createTimeFrom"));
			}

			if (queryConfigTask.get("createTimeTo") != null) {
				queryParams.put(new String[] { "createTime", "lessEqual" }, queryConfigTask.get("createTimeTo"));
			}

			if (queryConfigTask.get("startTimeFrom") != null) {
				queryParams.put(new String[] { "startTime", "greaterEqual" }, queryConfigTask.get("startTimeFrom"));
			}

			if (queryConfigTask.get("startTimeTo") != null) {
				queryParams.put(new String[] { "startTime", "lessEqual" }, queryConfigTask.get("startTimeTo"));
			}

			if (queryConfigTask.get("nextExecuteTimeFrom") != null) {
				queryParams.put(new String[] { "nextExecuteTime", "greaterEqual" },
						queryConfigTask.get("nextExecuteTimeFrom"));
			}

			if (queryConfigTask.get("nextExecuteTimeTo") != null) {
				queryParams.put(new String[] { "nextExecuteTime", "lessEqual" },
						queryConfigTask.get("nextExecuteTimeTo"));
			}

			if (queryConfigTask.get("endTimeFrom") != null || queryConfigTask.get("endTimeTo") != null) {
				if (queryConfigTask.get("endTimeFrom") != null) {
					queryParams.put(new String[] { "endTime", "greaterEqual" }, queryConfigTask.get("endTimeFrom"));
				}

				if (queryConfigTask.get("endTimeTo") != null) {
					queryParams.put(new String[] { "endTime", "lessEqual" }, queryConfigTask.get("endTimeTo"));
				}
			}

			// Device filters match entries inside the devices array, which the lateral join in the
			// final query expands.
			if (queryConfigTask.get("relationDeviceIds") != null) {

				queryParams.put(new String[] { "devices,id", "arrayIn" }, queryConfigTask.get("relationDeviceIds"));

			}

			if (queryConfigTask.get("maintenanceFileId") != null) {

				queryParams.put(new String[] { "devices,maintenanceFileId", "arrayIn" },
						queryConfigTask.get("maintenanceFileId"));

			}

			// An empty result here means no filter was set, which the overtime branch checks.
			String condition = sqlConditionString(queryParams);

			// overTime must equal Boolean.TRUE; the time clause then becomes the whole WHERE or is
			// joined to the filters with AND.
			if (queryConfigTask.get("overTime") != null && Boolean.TRUE.equals(queryConfigTask.get("overTime"))) {
				if (condition.equals("")) {
					condition = " WHERE " + this.getEntityClass();
				} else {
					condition += " AND " + this.getEntityClass();
				}
			}

			Map<String, Object> sorts = new HashMap<String, Object>();

			Integer pageNo = null;
			Integer pageSize = null;

			if (queryConfigTask != null) {
				if (queryConfigTask.get("pageNo") != null) {
					// Page number and size must be Integers or the cast fails; zero or negative
					// values are left null.
					if ((int) queryConfigTask.get("pageNo") > 0) {
						pageNo = (int) queryConfigTask.get("pageNo");
					}
				}

				if (queryConfigTask != null) {
					if (queryConfigTask.get("pageSize") != null) {
						if ((int) queryConfigTask.get("pageSize") > 0) {
							pageSize = (int) queryConfigTask.get("pageSize");
						}
					}
				}

				if (queryConfigTask.get("sorts") != null) {
					// sorts is cast without a check to a String-keyed map and handed to
					// sqlSortString.
					sorts = (Map<String, Object>) queryConfigTask.get("sorts");
				}
			}
			String orderBy = sqlSortString(sorts, pageNo, pageSize);

			// LEFT JOIN LATERAL ... ON true keeps tasks with no devices in the inner filter; the
			// outer select by id returns each table row once even when several devices match, then
			// applies ordering and paging.
			query = " SELECT document FROM DView8_ConfigTask WHERE id IN (SELECT id FROM DView8_ConfigTask"
					+ " LEFT JOIN LATERAL jsonb_array_elements(document -> 'devices') devices ON true " + condition + ") "
					+ orderBy;
		}

		return query;
	}

}
