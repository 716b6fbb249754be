/*
 * Stores and queries RougeAP documents in the DView8_RougeAP table on top of the shared PostgreSQL
 * base class. Filtered reads collect field/operator pairs in a map and turn them into a WHERE
 * clause and a matching parameter array with SqlConditionBuilder. Where sorting is needed, they
 * append an ORDER BY from sqlSortString. selectByPage and countRougeAP apply the same filter set,
 * including the fixed status condition, so a page and its total describe the same rows. The other
 * methods list rows by device, collect distinct device ids, and delete by device list or by the
 * migration deviceId pattern.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.RougeAP;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.RougeAPPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class RougeAPPostgresDB extends DViewPersistencePostgresDB<RougeAP, String> implements RougeAPPersistence {
	@Override
    public long deleteByDeviceIds(List<String> deviceIds) {
		// A null or empty list returns 0 without touching the database.
		if (Utils.isEmpty(deviceIds)) {
			return 0L;
		}

		//构造查询参数
		Map<String[], Object> queryParams = new HashMap<>();
		queryParams.put(new String[]{"deviceId", "in"}, deviceIds);
		//构建查询参数
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(queryParams);

		return deleteByCondition(conditionBuilder.getWhereClause(),
				conditionBuilder.getParameters());
	}

	@Override
	public List<RougeAP> selectByPage(List<String> deviceIds, String mac, String ssid, String physicalMode,
									  Integer start, Integer length, Map<String, String> sortMap) {
		//构造查询参数
		Map<String[], Object> queryParams = new HashMap<>();
		// The status condition against "Rogue" is added unconditionally, before any of the
		// optional filters.
		queryParams.put(new String[]{"status", "regex2"}, "Rogue");

		if (!Utils.isEmpty(mac)) {
			// User text passes through escapeExprSpecialWord before it is used in a regex
			// condition.
			String strValue = Utils.escapeExprSpecialWord(mac);
			queryParams.put(new String[]{"mac", "regex"}, strValue);
		}

		// A null list means no device filter, but an empty list is still added as an IN condition;
		// deleteByDeviceIds, by contrast, returns early on an empty list.
		if (deviceIds != null) {
			queryParams.put(new String[]{"deviceId", "in"}, deviceIds);
		}

		if (!Utils.isEmpty(ssid)) {
			String strValue = Utils.escapeExprSpecialWord(ssid);
			queryParams.put(new String[]{"ssid", "regex"}, strValue);
		}

		if (!Utils.isEmpty(physicalMode)) {
			String strValue = Utils.escapeExprSpecialWord(physicalMode);
			queryParams.put(new String[]{"physicalMode", "regex"}, strValue);
		}

		//构建查询参数
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(queryParams);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		/*
		 * 构造排序子句
		 */
		String orderByClause = sqlSortString(sortMap, start, length);

		String cmd = " SELECT document FROM DView8_RougeAP " +
				  whereClause +
				  orderByClause;
		return executeQuery(new ArrayList<>(), cmd, parameters);
	}

	@Override
    public long countRougeAP(List<String> deviceIds, String mac, String ssid, String physicalMode) {
		//构造查询参数
		Map<String[], Object> queryParams = new HashMap<>();
		// These conditions must stay identical to selectByPage's, or the total will not match the
		// pages shown.
		queryParams.put(new String[]{"status", "regex2"}, "Rogue");

		if (!Utils.isEmpty(mac)) {
			String strValue = Utils.escapeExprSpecialWord(mac);
			queryParams.put(new String[]{"mac", "regex"}, strValue);
		}

		if (!Utils.isEmpty(ssid)) {
			String strValue = Utils.escapeExprSpecialWord(ssid);
			queryParams.put(new String[]{"ssid", "regex"}, strValue);
		}

		if (!Utils.isEmpty(physicalMode)) {
			String strValue = Utils.escapeExprSpecialWord(physicalMode);
			queryParams.put(new String[]{"physicalMode", "regex"}, strValue);
		}

		if (deviceIds != null) {
			queryParams.put(new String[]{"deviceId", "in"}, deviceIds);
		}

		//构建查询参数
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(queryParams);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String cmd = " SELECT count(*) FROM DView8_RougeAP " +
				whereClause;
		// count runs the count(*) statement with the same parameter array the WHERE clause was
		// built from.
		return count(cmd, parameters);
	}

	@Override
	public List<RougeAP> selectBySwitch(String deviceId) {
		//构造查询参数
		Map<String[], Object> queryParams = new HashMap<>();
		// No emptiness check is made here, so a null deviceId still becomes an equality condition.
		queryParams.put(new String[]{"deviceId", "equal"}, deviceId);

		//构建查询参数
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(queryParams);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String cmd = " SELECT document FROM DView8_RougeAP " +
					 whereClause;
		return executeQuery(new ArrayList<>(), cmd, parameters);
	}

	@Override
	public List<String> groupRogueAP() {
		// Every document in the table is read with no filter, then reduced to device ids in Java.
		List<RougeAP> items = executeQuery(new ArrayList<>()," SELECT document FROM DView8_RougeAP ");

		List<String> deviceIds = new ArrayList<>();
		for(RougeAP rougeAP:items){
			deviceIds.add(rougeAP.getDeviceId());
		}

		// The HashSet removes duplicate ids, but its iteration order differs from row order, so
		// the returned list has no defined order.
		return new ArrayList<>(new HashSet<>(deviceIds));
	}

	@Override
	public List<RougeAP> selectRougeAP(String deviceId, String mac,
												   String ssid, String physicalMode, Map<String, String> sortMap) {

		//构造查询参数
		Map<String[], Object> queryParams = new HashMap<>();
		// Unlike selectByPage, these values go in as given, without escapeExprSpecialWord, and no
		// status condition is added; start and length are passed to sqlSortString as null.
		if(!Utils.isEmpty(mac)){
			queryParams.put(new String[]{"mac", "regex"}, mac);
		}
		if(!Utils.isEmpty(deviceId)){
			queryParams.put(new String[]{"deviceId", "equal"}, deviceId);
		}
		if(!Utils.isEmpty(ssid)) {
			queryParams.put(new String[]{"ssid", "regex"}, ssid);
		}
		if(!Utils.isEmpty(physicalMode)){
			queryParams.put(new String[]{"physicalMode", "regex"}, physicalMode);
		}

		//构建查询参数
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(queryParams);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		/*
		 * 构造排序子句
		 */
		String orderByClause = sqlSortString(sortMap, null, null);

		String cmd = " SELECT document FROM DView8_RougeAP " +
				  whereClause +
				  orderByClause;
		return executeQuery(new ArrayList<>(), cmd, parameters);
	}

	@Override
	public void removeMigrationData() {
		// This is the same cleanup as the other monitor tables use: a case-insensitive regex on
		// deviceId, then one deleteById per matched row.
		List<RougeAP> result = executeQuery(new ArrayList<>(),
				" SELECT document FROM DView8_RougeAP  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
		for (RougeAP item : result) {
			super.deleteById(item.getId());
		}
	}
}
