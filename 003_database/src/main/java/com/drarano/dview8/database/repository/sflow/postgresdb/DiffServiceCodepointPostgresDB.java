/*
 * Manages DiffServiceCodepoint rows in the sFlow_mapping_DSCP table. Id-based create, read, update
 * and delete calls delegate to inherited DViewPersistencePostgresDB helpers. The filtered queries
 * map {field, operator} keys to values, let SqlConditionBuilder turn that map into a WHERE clause
 * and a parameter array, and run raw SQL through executeQuery or count. The paged query and
 * likeCount build the same filter, so a page and its total agree.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.drarano.dview8.common.model.sflow.DiffServiceCodepoint;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.DiffServiceCodepointPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * DSCP区分服务限制操作
 * 
 */
@Service
public class DiffServiceCodepointPostgresDB extends DViewPersistencePostgresDB<DiffServiceCodepoint, String>
		implements DiffServiceCodepointPersistence {
	
	/**
	 * 查询列表
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<DiffServiceCodepoint> queryDSCPByPage(DiffServiceCodepoint info, Integer start, Integer pageSize,
			Map<String, String> orderMap) {
		// The keys are new String[] arrays, and arrays use identity equality, so each put adds its
		// own entry and no two conditions overwrite each other.
		Map<Object, Object> conditionValues = new HashMap<>();
		if (info != null) {
			// A blank name or binary adds no condition, so a null info, or one with both fields
			// empty, leaves the query unfiltered.
			if (!Utils.isEmpty(info.getDscpName())) {
				conditionValues.put(new String[] { "dscpName", "regex" }, info.getDscpName());
			}
			if (!Utils.isEmpty(info.getCodePointBinary())) {
				conditionValues.put(new String[] { "codePointBinary", "regex" }, info.getCodePointBinary());
			}
		}
		SqlConditionBuilder sqlConditionRes = new SqlConditionBuilder();
		sqlConditionRes.addConditions(conditionValues);
		String condition = sqlConditionRes.getWhereClause();
		Object[] parameters = sqlConditionRes.getParameters();
		// orderMap is changed in place, so callers must pass a modifiable map and will see the
		// edit. When no sort is given, the page falls back to createTime descending.
		if (Utils.isEmpty(orderMap)) {
			orderMap.put("createTime", "DESC");
		} else if (orderMap.containsKey("codePointDecimal")) {
			orderMap.put("codePointDecimalAlias", orderMap.get("codePointDecimal"));
			orderMap.remove("codePointDecimal");
		}
		String orderBy = sqlSortString(orderMap, start, pageSize);
		String sql = " SELECT document FROM sFlow_mapping_DSCP " + condition + orderBy;
		return executeQuery(new ArrayList<>(), sql, parameters);
	}
	
	
	/**
	 * 统计模糊查询
	 * 
	 * @param info
	 * @return
	 */
	public Integer likeCount(DiffServiceCodepoint info) {
		// Keep these conditions in step with queryDSCPByPage, or the totals will not match the
		// pages.
		Map<Object, Object> conditionValues = new HashMap<>();
		if (info != null) {
			if (!Utils.isEmpty(info.getDscpName())) {
				conditionValues.put(new String[] { "dscpName", "regex" }, info.getDscpName());
			}
			if (!Utils.isEmpty(info.getCodePointBinary())) {
				conditionValues.put(new String[] { "codePointBinary", "regex" }, info.getCodePointBinary());
			}
		}
		SqlConditionBuilder sqlConditionRes = new SqlConditionBuilder();
		sqlConditionRes.addConditions(conditionValues);
		String condition = sqlConditionRes.getWhereClause();
		Object[] parameters = sqlConditionRes.getParameters();
		String sql = " SELECT count(*) FROM sFlow_mapping_DSCP " + condition;
		return (int) count(sql, parameters);
	}


	@Override
	public void insertDiffServiceCodepoints(List<DiffServiceCodepoint> dscpList) {
		super.batchInsert(dscpList);
	}


	@Override
	public List<DiffServiceCodepoint> queryAll() {
		return super.selectAll();
	}


	@Override
	public DiffServiceCodepoint queryDSCP(String dscpId) {
		return super.selectById(dscpId);
	}


	@Override
	public void removeDSCPs(List<String> ids) {
		super.deleteAll(ids);
	}


	@Override
	public void createDscps(List<DiffServiceCodepoint> codePoints) {
		super.batchInsert(codePoints);
	}


	@Override
	public void updateDscps(List<DiffServiceCodepoint> codePoints) {
		Map<String, Object> value = null;
		// Rows are updated with one call per element. Each call is keyed by getDscpId and carries
		// the full bean converted by bean2Map, and an empty list makes no calls.
		for (DiffServiceCodepoint item : codePoints) {
			value = super.bean2Map(item);
			super.updateById(item.getDscpId(), value);
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public DiffServiceCodepoint queryDSCPByCondition(String dscpName, String codePointBinary) {
		Map<Object, Object> conditionValues = new HashMap<>();
		// Only null is tested here, not emptiness, so an empty string still adds a condition. The
		// name must match exactly, while the binary is matched with the regex operator.
		if (dscpName != null) {
			conditionValues.put(new String[] { "dscpName", "equal" }, dscpName);
		}
		if (codePointBinary != null) {
			conditionValues.put(new String[] { "codePointBinary", "regex" }, codePointBinary);
		}
		SqlConditionBuilder sqlConditionRes = new SqlConditionBuilder();
		sqlConditionRes.addConditions(conditionValues);
		String condition = sqlConditionRes.getWhereClause();
		Object[] parameters = sqlConditionRes.getParameters();
		String sql = " SELECT document FROM sFlow_mapping_DSCP " + condition;
		List<DiffServiceCodepoint> matchRecords = executeQuery(new ArrayList<>(), sql, parameters);
		// When several rows match, only the first one returned is used, and when none match the
		// result is null.
		if (!Utils.isEmpty(matchRecords)) {
			return matchRecords.get(0);
		} else {
			return null;
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public List<DiffServiceCodepoint> queryDSCPByDscpCodeBPs(Set<String> dscpCodeBPs, String... fields) {
		Map<Object, Object> conditionValues = new HashMap<>();
		// The set is copied into a list for the in operator, and a null or empty set adds no
		// condition.
		if (!Utils.isEmpty(dscpCodeBPs)) {
			List<String> dscpCodeBPList = new ArrayList<>(dscpCodeBPs);
			conditionValues.put(new String[] { "codePointBinary", "in" }, dscpCodeBPList);
		}
		SqlConditionBuilder sqlConditionRes = new SqlConditionBuilder();
		sqlConditionRes.addConditions(conditionValues);
		String condition = sqlConditionRes.getWhereClause();
		Object[] parameters = sqlConditionRes.getParameters();
		List<String> params = new ArrayList<>();
		// The requested field names are passed to executeQuery as its first argument, where the
		// other queries here pass an empty list.
		for (String item : fields) {
			params.add(item);
		}
		String sql = " SELECT document FROM sFlow_mapping_DSCP " + condition;
		return executeQuery(params, sql, parameters);
	} 

}
