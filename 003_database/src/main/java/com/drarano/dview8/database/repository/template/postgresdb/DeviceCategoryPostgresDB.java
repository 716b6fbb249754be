/*
 * Stores device categories as documents in DView8_DeviceCategory through the shared persistence
 * base, which handles id reads, batch writes, updates and deletes. Each query method puts {field,
 * operator} keys into a map and turns it into a where clause and parameters with a new
 * SqlConditionBuilder. It then decodes the rows through executeQuery. Lookups by a single name or
 * id return the first row or null, and list lookups return rows in the order the database gives
 * them.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.DeviceCategoryPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
@SuppressWarnings({ "unchecked", "rawtypes" })
public class DeviceCategoryPostgresDB extends DViewPersistencePostgresDB<DeviceCategory, String>
		implements DeviceCategoryPersistence {
	@Override
	public DeviceCategory queryDeviceCategoryById(String deviceCategoryId) {
		return super.selectById(deviceCategoryId);
	}

	@Override
	public List<DeviceCategory> queryAllDeviceCategory() {
		return super.selectAll();
	}

	@Override
	public void createDeviceCategorys(List<DeviceCategory> deviceCategorys) {
		super.batchInsert(deviceCategorys);
	}

	@Override
	public void modifyDeviceCategorys(List<DeviceCategory> deviceCategorys) {
		super.batchUpdateById(deviceCategorys);
	}

	@Override
	public void removeDeviceCategorys(List<String> deviceCategoryIds) {
		super.deleteAll(deviceCategoryIds);
	}

	@Override
	public List<DeviceCategory> queryDeviceCategorys(Map<String, Object> parameters, Integer pageNum, Integer pageSize,
			Map<String, String> sorts) {
		Map<String[], Object> params = new HashMap<>();
		// A null parameters map adds no filters. deviceCategory is matched with regex and
		// isBuiltIn with equal, each only when non-null.
		if (parameters != null) {
			if (parameters.get("deviceCategory") != null) {
				params.put(new String[] { "deviceCategory", "regex" }, parameters.get("deviceCategory"));
			}

			if (parameters.get("isBuiltIn") != null) {
				params.put(new String[] { "isBuiltIn", "equal" }, parameters.get("isBuiltIn"));
			}
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		// sorts is passed through as given; unlike the template searches, no default sort is
		// supplied.
		String execSortSql = sqlSortString(sorts, pageSize, pageNum);

		String execSql = " SELECT document FROM DView8_DeviceCategory " + sqlCondition + execSortSql;

		List<DeviceCategory> deviceCategorys = executeQuery(new ArrayList<>(), execSql, sqlArgs);

		return deviceCategorys;
	}

	@Override
	public Long queryCount(Map<String, Object> parameters) {
		Map<String[], Object> params = new HashMap<>();
		if (parameters != null) {
			if (parameters.get("deviceCategory") != null) {
				// Here the value is turned into a String with toString, whereas
				// queryDeviceCategorys passes the raw object.
				params.put(new String[] { "deviceCategory", "regex" }, parameters.get("deviceCategory").toString());
			}

			if (parameters.get("isBuiltIn") != null) {
				params.put(new String[] { "isBuiltIn", "equal" }, parameters.get("isBuiltIn"));
			}
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		String execSql = " SELECT count(*) FROM DView8_DeviceCategory " + sqlCondition;

		// count's long result is boxed to Long.
		return count(execSql, sqlArgs);
	}

	@Override
	public List<DeviceCategory> queryAll() {
		return super.selectAll();
	}

	@Override
	public void update(String id, Map<String, Object> params) {
		// updateById receives the map of field values for the document with this id.
		super.updateById(id, params);
	}

	@Override
	public List<DeviceCategory> queryAllByDeviceCategory(DeviceCategory deviceCategory) {
		Map<String[], Object> params = new HashMap<>();

		if (deviceCategory != null && deviceCategory.getDeviceCategory() != null) {
			// Uses the regex2 operator rather than regex. A null category leaves the map empty,
			// but an empty string is still added.
			params.put(new String[] { "deviceCategory", "regex2" }, deviceCategory.getDeviceCategory());
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		String execSql = " SELECT document FROM DView8_DeviceCategory " + sqlCondition;

		List<DeviceCategory> deviceCategorys = executeQuery(new ArrayList<>(), execSql, sqlArgs);

		return deviceCategorys;
	}

	@Override
	public DeviceCategory selectByName(String deviceCategoryName) {
		Map<String[], Object> params = new HashMap<>();
		// The name is always added with regex2, even when null. The first matching row is
		// returned, or null when none match.
		params.put(new String[] { "deviceCategory", "regex2" }, deviceCategoryName);

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		String execSql = " SELECT document FROM DView8_DeviceCategory " + sqlCondition;

		List<DeviceCategory> deviceCategorys = executeQuery(new ArrayList<>(), execSql, sqlArgs);
		if (deviceCategorys.size() == 0) {
			return null;
		}

		return deviceCategorys.get(0);
	}

	@Override
	public List<String> selectNameByIds(List<String> ids) {
		Map<String[], Object> params = new HashMap<>();
		// Only the deviceCategory name of each matched row is returned, in query order; ids with
		// no row add nothing.
		params.put(new String[] { "deviceCategoryId", "in" }, ids);

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		String execSql = " SELECT document FROM DView8_DeviceCategory " + sqlCondition;

		List<DeviceCategory> deviceCategorys;
		deviceCategorys = executeQuery(new ArrayList<>(), execSql, sqlArgs);
		
		List<String> deviceCategoryNames = new ArrayList<>();
		for (DeviceCategory deviceCategory: deviceCategorys) {
			deviceCategoryNames.add(deviceCategory.getDeviceCategory());
		}

		return deviceCategoryNames;
	}

	@Override
	public List<DeviceCategory> selectByIds(List<String> ids) {
		Map<String[], Object> params = new HashMap<>();
		// Ids are matched with in against deviceCategoryId, and the full documents are returned.
		params.put(new String[] { "deviceCategoryId", "in" }, ids);
		
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		String execSql = " SELECT document FROM DView8_DeviceCategory " + sqlCondition;

		List<DeviceCategory> deviceCategorys;
		deviceCategorys = executeQuery(new ArrayList<>(), execSql, sqlArgs);
		
		return deviceCategorys;
	}

	@Override
	public List<DeviceCategory> selectByNames(List<String> names) {
		Map<String[], Object> params = new HashMap<>();
		// Names are matched with in against deviceCategory, and the list is added even when null
		// or empty.
		params.put(new String[] { "deviceCategory", "in" }, names);
		
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		String execSql = " SELECT document FROM DView8_DeviceCategory " + sqlCondition;

		List<DeviceCategory> deviceCategorys;
		deviceCategorys = executeQuery(new ArrayList<>(), execSql, sqlArgs);
		
		return deviceCategorys;
	}

	@Override
	public DeviceCategory queryById(String id, List<String> exclude) {
		// An empty id returns null before any query runs.
		if (Utils.isEmpty(id)) {
			return null;
		}
		
		Map<String[], Object> params = new HashMap<>();
		params.put(new String[] { "deviceCategoryId", "equal" }, id);
		
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		String execSql = " SELECT document FROM DView8_DeviceCategory " + sqlCondition;

		List<DeviceCategory> deviceCategorys;
		// The caller's exclude list is passed to executeQuery directly, where the varargs methods
		// build a new list.
		deviceCategorys = executeQuery(exclude, execSql, sqlArgs);
		if (deviceCategorys.size() == 0) {
			return null;
		}
		
		return deviceCategorys.get(0);
	}

	@Override
	public List<DeviceCategory> queryByNames(List<String> deviceCategoryNames, String... exclude) {
		
		Map<String[], Object> params = new HashMap<>();
		params.put(new String[] { "deviceCategory", "in" }, deviceCategoryNames);
		
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlCondition = sqlConditionBuilder.getWhereClause();
		Object[] sqlArgs = sqlConditionBuilder.getParameters();

		String execSql = " SELECT document FROM DView8_DeviceCategory " + sqlCondition;

		List<String> deviceCategoryJsonStrs = new ArrayList<>();
		// The varargs exclude values are copied into a list for executeQuery; no values gives an
		// empty list.
		for (String str : exclude) {
			deviceCategoryJsonStrs.add(str);
		}

		return executeQuery(deviceCategoryJsonStrs, execSql, sqlArgs);
	}

	@Override
	public void removeMigrationData() {
		// Selects categories whose deviceCategoryId text matches the pattern case-insensitively:
		// it must start with 000000- and end with -000000. Each match is then deleted by id, one
		// at a time.
		String removeSql = " SELECT document FROM DView8_DeviceCategory " +
							" WHERE document ->> 'deviceCategoryId' ~* '^000000-.*?-000000$'";
		List<DeviceCategory> deviceCategorys = executeQuery(new ArrayList<>(), removeSql);
		for (DeviceCategory deviceCategory : deviceCategorys) {
			super.deleteById(deviceCategory.getDeviceCategoryId());
		}
	}
}
