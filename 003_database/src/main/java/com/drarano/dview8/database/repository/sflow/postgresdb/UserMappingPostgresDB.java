/*
 * Persists mappings between users and MAC addresses as JSON documents in sFlow_mapping_user, on
 * top of the generic PostgreSQL persistence base class. Filtered queries build a conditions map of
 * field/operator keys, turn it into a WHERE clause and values with SqlConditionBuilder, and run it
 * through executeQuery, count or deleteByCondition. Inserts, id lookups, full listing, per-row
 * updates and id deletes use the inherited methods. One method removes rows whose userId matches a
 * fixed pattern by selecting them first and then deleting each by id.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.drarano.dview8.common.model.sflow.UserMapping;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.UserMappingPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class UserMappingPostgresDB extends DViewPersistencePostgresDB<UserMapping, String> implements UserMappingPersistence {

	@Override
	public Long likeCount(UserMapping userMapping) {

		Map<Object, Object> conditions = new HashMap<>();
		if (userMapping != null && !Utils.isEmpty(userMapping.getUserName())) {
			conditions.put(new String[] { "userName", "regex" }, userMapping.getUserName());
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] values = sqlConditionBuilder.getParameters();
		String sql = " SELECT count(*) FROM sFlow_mapping_user " + sqlWhere;
		return count(sql, values);
	}

	@Override
	public void addUserMappings(List<UserMapping> userMappings) {

		super.batchInsert(userMappings);

	}

	@Override
	public UserMapping queryUserMapping(String id) {
		return super.selectById(id);
	}

	@Override
	public UserMapping queryUerMappingByCondition(String condition) {

		Map<Object, Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(condition)) {
			conditions.put(new String[] { "macAddress", "regex" }, condition);
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] values = sqlConditionBuilder.getParameters();

		String sql = " SELECT document FROM sFlow_mapping_user " + sqlWhere;

		List<UserMapping> resultList = executeQuery(new ArrayList<>(), sql, values);

		if (resultList.size() == 0) {
			return null;
		}

		return resultList.get(0);
	}

	@Override
	public void removeUserMappings(List<String> userIds) {

		Map<Object, Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(userIds)) {
			conditions.put(new String[] { "userId", "in" }, userIds);
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		String sql = sqlConditionBuilder.getWhereClause();
		Object[] values = sqlConditionBuilder.getParameters();

		deleteByCondition(sql, values);
	}

	@Override
	public void updateUserMappings(List<UserMapping> userMappings) {
		// Each mapping is updated by its userId with the full map from bean2Map; no keys are
		// removed. The list must not be null.
		for (UserMapping userMapping : userMappings) {
			Map<String, Object> document = super.bean2Map(userMapping);
			super.updateById(userMapping.getUserId(), document);
		}
	}

	@Override
	public List<UserMapping> queryUserMappingByPage(UserMapping userMapping, Integer pageIndex, Integer pageSize,
			Map<String, String> orderbyFields) {

		Map<Object, Object> conditions = new HashMap<>();
		if (userMapping != null && !Utils.isEmpty(userMapping.getUserName())) {
			conditions.put(new String[] { "userName", "regex" }, userMapping.getUserName());
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] values = sqlConditionBuilder.getParameters();

		if (orderbyFields == null) {
			orderbyFields = new HashMap<>();
		}
		if (Utils.isEmpty(orderbyFields)) {
			orderbyFields.put("createTime", "DESC");
		}

		// The sort fields, page index and size are combined into one suffix that goes after the
		// WHERE clause.
		String orderby = sqlSortString(orderbyFields, pageIndex, pageSize);

		String sql = " SELECT document FROM sFlow_mapping_user  " + sqlWhere + orderby;

		return executeQuery(new ArrayList<>(), sql, values);
	}

	@Override
	public List<UserMapping> queryAllUserMappings() {
		return super.selectAll();
	}

	@Override
	public UserMapping queryUerMappingByName(String name) {

		Map<Object, Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(name)) {
			conditions.put(new String[] { "userName", "equal" }, name);
		}

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] values = sqlConditionBuilder.getParameters();

		String sql = " SELECT document FROM sFlow_mapping_user " + sqlWhere;

		List<UserMapping> resultList = executeQuery(new ArrayList<>(), sql, values);

		if (resultList.size() == 0) {
			return null;
		}

		return resultList.get(0);
	}

	@Override
	public List<UserMapping> queryUserMappingByFields(Set<String> macAddrs, String[] columns) {

		Map<Object, Object> conditions = new HashMap<>();
		// The set is copied into a List, the value type every other in-condition in these files
		// receives.
		if (!Utils.isEmpty(macAddrs)) {
			List<String> macList = new ArrayList<>();
			for (String mac : macAddrs) {
				macList.add(mac);
			}
			conditions.put(new String[] { "macAddress", "in" }, macList);
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] values = sqlConditionBuilder.getParameters();
		String sql = " SELECT document FROM sFlow_mapping_user " + sqlWhere;
		List<String> keys = new ArrayList<>();
		// The column names become the key list for executeQuery, and columns must not be null.
		for (String column : columns) {
			keys.add(column);
		}
		return executeQuery(keys, sql, values);
	}

	@Override
	public void removeMigrationData() {

		// Selects mappings whose userId starts with "000000-" and ends with "-000000", matched
		// case-insensitively with ~*.
		String sql = " SELECT document FROM sFlow_mapping_user  WHERE document ->> 'userId' ~* '^000000-.*?-000000$'";
		List<UserMapping> userMappings = executeQuery(new ArrayList<>(), sql);

		// Rows are deleted one by one by userId, one deleteById call per matched mapping.
		for (UserMapping userMapping : userMappings) {
			super.deleteById(userMapping.getUserId());
		}

	}

}
