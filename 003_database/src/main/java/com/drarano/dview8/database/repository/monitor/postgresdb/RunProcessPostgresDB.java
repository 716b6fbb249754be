/*
 * Reads, counts and deletes RunProcess documents in the DView8_RunProcess table through the shared
 * PostgreSQL base class. pageProcess, pageCount and queryProcess take a loose map of filters and
 * turn the keys they recognise into field/operator conditions for SqlConditionBuilder. When that
 * map is null or empty, they fall back to an unfiltered statement. pageProcess and pageCount map
 * the same eight keys, so a page and its total agree; queryProcess maps six of them and passes no
 * start or length. selectMonitorTopN filters by device list and createTime window, then orders by
 * a JSON key chosen at call time.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.RunProcess;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.RunProcessPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class RunProcessPostgresDB extends DViewPersistencePostgresDB<RunProcess, String> implements RunProcessPersistence {
	
	@Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        //构造查询参数
        Map<String[], Object> queryParams = new HashMap<>();
        // No emptiness check comes first, so any list, null or empty included, is handed to the
        // builder as given.
        queryParams.put(new String[]{"deviceId", "in"}, deviceIds);

        //构建查询参数
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(queryParams);

        return deleteByCondition(conditionBuilder.getWhereClause(),
                conditionBuilder.getParameters());
    }

	@Override
	public List<RunProcess> pageProcess(Map<String, Object> params, Integer start, Integer length, Map<String, String> sortMap) {
		/*
		 * 构造排序子句
		 */
		String orderByClause = sqlSortString(sortMap, start, length);

		String cmd;
		// A null or empty params map skips the builder and runs the plain statement with no
		// parameters.
		if(!Utils.isEmpty(params)) {
			//构造查询参数
			Map<String[], Object> queryParams = new HashMap<>();
			// Keys not tested here are ignored. If both deviceId and deviceIds are present, both
			// conditions are added.
			if(params.containsKey("deviceId")){
				queryParams.put(new String[]{ "deviceId", "equal"}, params.get("deviceId"));
			}
			// The "deviceIds" key targets the same deviceId field, but with an IN condition over
			// the given list.
			if(params.containsKey("deviceIds")){
				queryParams.put(new String[]{ "deviceId", "in"}, params.get("deviceIds"));
			}
			if (params.containsKey("processIndex")) {
				queryParams.put(new String[]{ "processIndex", "equal"}, params.get("processIndex"));
			}
			if(params.containsKey("name")){
				queryParams.put(new String[]{ "name", "regex"}, params.get("name"));
			}
			if(params.containsKey("type")){
				queryParams.put(new String[]{ "type", "regex"}, params.get("type"));
			}
			if(params.containsKey("path")){
				queryParams.put(new String[]{ "path", "regex"}, params.get("path"));
			}
			if(params.containsKey("status")){
				queryParams.put(new String[]{ "status", "regex"}, params.get("status"));
			}
			if(params.containsKey("parameters")){
				queryParams.put(new String[]{ "parameters", "regex"}, params.get("parameters"));
			}

			//构建查询参数
			SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
			conditionBuilder.addConditions(queryParams);
			String whereClause = conditionBuilder.getWhereClause();
			Object[] parameters = conditionBuilder.getParameters();

			cmd = " SELECT document FROM DView8_RunProcess " +
					  whereClause +
					  orderByClause;
			return executeQuery(new ArrayList<>(), cmd, parameters);
		}else{
			// Without filters, only the clause from sqlSortString follows the table name.
			cmd = " SELECT document FROM DView8_RunProcess " +
					orderByClause;
			return executeQuery(new ArrayList<>(), cmd);
		}
	}

	@Override
    public Long pageCount(Map<String, Object> params) {
		// The key-to-condition mapping must match pageProcess so the count covers the same rows
		// the pages walk through.
		if(!Utils.isEmpty(params)) {
			//构造查询参数
			Map<String[], Object> queryParams = new HashMap<>();
			if(params.containsKey("deviceId")){
				queryParams.put(new String[]{ "deviceId", "equal"}, params.get("deviceId"));
			}
			if(params.containsKey("deviceIds")){
				queryParams.put(new String[]{ "deviceId", "in"}, params.get("deviceIds"));
			}
			if (params.containsKey("processIndex")) {
				queryParams.put(new String[]{ "processIndex", "equal"}, params.get("processIndex"));
			}
			if(params.containsKey("name")){
				queryParams.put(new String[]{ "name", "regex"}, params.get("name"));
			}
			if(params.containsKey("type")){
				queryParams.put(new String[]{ "type", "regex"}, params.get("type"));
			}
			if(params.containsKey("path")){
				queryParams.put(new String[]{ "path", "regex"}, params.get("path"));
			}
			if(params.containsKey("status")){
				queryParams.put(new String[]{ "status", "regex"}, params.get("status"));
			}
			if(params.containsKey("parameters")){
				queryParams.put(new String[]{ "parameters", "regex"}, params.get("parameters"));
			}

			//构建查询参数
			SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
			conditionBuilder.addConditions(queryParams);
			String whereClause = conditionBuilder.getWhereClause();
			Object[] parameters = conditionBuilder.getParameters();

			String cmd = " SELECT count(*) FROM DView8_RunProcess " +
					whereClause;
			return count(cmd, parameters);
		}else{
			// With no filters, every row in the table is counted.
			return count(" SELECT count(*) FROM DView8_RunProcess");
		}
	}

	@Override
	public List<RunProcess> selectMonitorTopN(List<String> deviceIds, String item, Date beginTime, Date endTime, Boolean isDesc) {

		// A null isDesc leaves the direction empty, so PostgreSQL's default ascending order
		// applies.
		String sortOrder = "";
		if (isDesc != null) {
			if (isDesc) {
				sortOrder = "DESC";
			} else {
				sortOrder = "ASC";
			}
		}

		// A new formatter is made per call because SimpleDateFormat is not thread-safe. Bounds are
		// sent as text with milliseconds and a numeric zone offset rather than as Date objects.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		//构造查询参数
		Map<String[], Object> queryParams = new HashMap<>();
		// A null list means no device filter; the time bounds are each added only when present.
		if(deviceIds != null) {
			queryParams.put(new String[]{ "deviceId", "in"}, deviceIds);
		}
		if (beginTime != null) {
			queryParams.put(new String[]{ "createTime", "greaterEqual"}, sdf.format(beginTime));
		}
		if (endTime != null) {
			queryParams.put(new String[]{ "createTime", "lessEqual"}, sdf.format(endTime));
		}

		//构建查询参数
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(queryParams);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		// the field name is bound as a parameter for the JSON key
		String sortField = item != null ? item : "null";
		// The extra slot goes at the end because the ORDER BY placeholder follows every WHERE
		// placeholder. With two WHERE values, the array grows to length 3 and the key sits at
		// index 2.
		Object[] queryParameters = Arrays.copyOf(parameters, parameters.length + 1);
		queryParameters[parameters.length] = sortField;
		// ->> yields text, so the chosen field is sorted as strings, not numbers.
		String cmd = " SELECT document FROM DView8_RunProcess " +
				whereClause +
				" ORDER BY document->>? " + sortOrder;
		return executeQuery(new ArrayList<>(), cmd, queryParameters);
	}

	@Override
	public List<RunProcess> queryProcess(Map<String, Object> params, Map<String, String> sortMap) {
		/*
		 * 构造排序子句
		 */
		String orderByClause = sqlSortString(sortMap, null, null);

		String cmd;
		// Null start and length are passed to sqlSortString above, so this method offers no paging
		// arguments.
		if(!Utils.isEmpty(params)) {
			//构造查询参数
			Map<String[], Object> queryParams = new HashMap<>();
			// Only six keys are mapped here; the status and parameters keys that pageProcess
			// accepts are ignored.
			if(params.containsKey("deviceId")){
				queryParams.put(new String[]{ "deviceId", "equal"}, params.get("deviceId"));
			}
			if(params.containsKey("deviceIds")){
				queryParams.put(new String[]{ "deviceId", "in"}, params.get("deviceIds"));
			}
			if (params.containsKey("processIndex")) {
				queryParams.put(new String[]{ "processIndex", "equal"}, params.get("processIndex"));
			}
			if(params.containsKey("name")){
				queryParams.put(new String[]{ "name", "regex"}, params.get("name"));
			}
			if(params.containsKey("type")){
				queryParams.put(new String[]{ "type", "regex"}, params.get("type"));
			}
			if(params.containsKey("path")){
				queryParams.put(new String[]{ "path", "regex"}, params.get("path"));
			}

			//构建查询参数
			SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
			conditionBuilder.addConditions(queryParams);
			String whereClause = conditionBuilder.getWhereClause();
			Object[] parameters = conditionBuilder.getParameters();

			cmd = " SELECT document FROM DView8_RunProcess " +
					  whereClause +
					  orderByClause;
			return executeQuery(new ArrayList<>(), cmd, parameters);
		}else{
			cmd = " SELECT document FROM DView8_RunProcess " +
					orderByClause;
			return executeQuery(new ArrayList<>(), cmd);
		}
	}
}
