/*
 * Stores and reads APManaged records as JSON documents in the DView8_APManaged table, and selects
 * or deletes them by switchId, apId and the directlyMng flag. Each method takes one of two routes.
 * It either builds a WHERE clause through SqlConditionBuilder from a map of {field, operator} keys
 * to values, or it writes the SQL by hand with the jsonb operators. Either way it passes the SQL
 * and its bound values to the inherited executeQuery, deleteByCondition, deleteById or updateById.
 * The class holds no state of its own, and each call builds its own map, builder and SQL.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.APManagedPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class APManagedPostgresDB extends DViewPersistencePostgresDB<APManaged, String> implements APManagedPersistence {

	@Override
	public long deleteBySwitchIds(List<String> switchIds) {
		// An empty list returns 0 without running any query.
		if (Utils.isEmpty(switchIds)) {
			return 0;
		}
		// Keys are String[] pairs of field name and operator. Arrays hash by identity, so every
		// key is a separate entry and the map's iteration order is unspecified.
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		conditionMap.put(new String[] { "switchId", "in" }, switchIds);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		String whereSql = builder.getWhereClause();

		Object[] args = builder.getParameters();
		String sql = " SELECT document FROM DView8_APManaged " + whereSql;

		// Matching rows are loaded first and then deleted one at a time by id, so the returned
		// count is the number of rows read. For example, three matches give three deleteById calls
		// and a result of 3.
		List<APManaged> apManagedList = this.executeQuery(new ArrayList<String>(), sql, args);
		for (APManaged apManaged : apManagedList) {
			super.deleteById(apManaged.getId());
		}
		return apManagedList.size();
	}

	@Override
	public List<APManaged> selectBySwitchId(String switchId) {
		// An empty switchId gives null, not an empty list, so callers must check for null.
		if (Utils.isEmpty(switchId)) {
			return null;
		}
		// The doubled ?? is the PostgreSQL JDBC escape for the jsonb ? operator, so only the final
		// ? is a bound parameter. The test holds when the document's switchId string equals the
		// argument.
		String sql = " SELECT document FROM DView8_APManaged "
				+ " WHERE document -> 'switchId' ?? ? ";

		return this.executeQuery(new ArrayList<String>(), sql, switchId);
	}

	@Override
	public List<APManaged> selectByAPId(String apId) {
		if (Utils.isEmpty(apId)) {
			return null;
		}
		String sql = " SELECT document FROM DView8_APManaged "
				+ " WHERE document -> 'apId' ?? ? ";

		return this.executeQuery(new ArrayList<String>(), sql, apId);
	}

	@Override
	public List<String> selectDeviceIdsBySwitchIdOrApId(String id) {
		// The same id is bound twice, once against switchId and once against apId, so one value
		// matches rows on either side.
		String sql = " SELECT document FROM DView8_APManaged "
				+ " WHERE document -> 'switchId' ?? ? "
				+ " OR document -> 'apId' ?? ? ";

		List<APManaged> listFromDb = this.executeQuery(new ArrayList<String>(), sql, id, id);
		List<String> listFinal = new ArrayList<String>();
		// When nothing matches, the input id itself comes back as a one-element list. Otherwise
		// the result holds each distinct apId in the order the rows came back; for example, rows
		// with apIds A, B, A give [A, B].
		if (Utils.isEmpty(listFromDb)) {
			listFinal.add(id);
		} else {
			for (APManaged apManaged : listFromDb) {
				if (Utils.isEmpty(listFinal)) {
					listFinal.add(apManaged.getApId());
					continue;
				}
				if (!listFinal.contains(apManaged.getApId())) {
					listFinal.add(apManaged.getApId());
				}
			}
		}
		return listFinal;
	}

	@Override
	public List<APManaged> selectBySwitchIds(List<String> switchIds) {
		// Empty input returns null rather than an empty list.
		if (Utils.isEmpty(switchIds)) {
			return null;
		}
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		conditionMap.put(new String[] { "switchId", "in" }, switchIds);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		String whereSql = builder.getWhereClause();
		Object[] args = builder.getParameters();
		String sql = " SELECT document FROM DView8_APManaged " + whereSql;

		return this.executeQuery(new ArrayList<String>(), sql, args);
	}

	@Override
	public long deleteByAPIds(List<String> apIds) {
		if (Utils.isEmpty(apIds)) {
			return 0;
		}
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		conditionMap.put(new String[] { "apId", "in" }, apIds);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		String whereSql = builder.getWhereClause();

		Object[] args = builder.getParameters();
		// The rows go in a single deleteByCondition call, whose result is returned as the count,
		// where deleteBySwitchIds reads the rows and deletes each by id.
		return this.deleteByCondition(whereSql, args);
	}

	@Override
	public long deleteBySwitchId(String switchId) {
		if (Utils.isEmpty(switchId)) {
			return 0;
		}
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		// The single switchId is given as the value of an in condition, and SqlConditionBuilder
		// renders it.
		conditionMap.put(new String[] { "switchId", "in" }, switchId);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		String whereSql = builder.getWhereClause();

		Object[] args = builder.getParameters();
		return this.deleteByCondition(whereSql, args);
	}

	@Override
	public APManaged updateById(APManaged bean) {
		// A null bean is returned as is, with no update.
		if (bean == null) {
			return bean;
		}
		// The bean is turned into a field map and written to the row with the bean's own id.
		Map<String, Object> map = super.bean2Map(bean);
		return super.updateById(bean.getId(), map);
	}

	@Override
	public List<APManaged> queryBySwitchId(String switchId, String... fields) {

		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		conditionMap.put(new String[] { "switchId", "in" }, switchId);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		String whereSql = builder.getWhereClause();
		Object[] whereParameters = builder.getParameters();

		String sql = " SELECT document FROM DView8_APManaged " + whereSql;
		
		// The requested field names are copied into a list and passed to executeQuery, in place of
		// the empty list the select methods use.
		List<String> listFields = new ArrayList<String>();
		for (String field : fields) {
			listFields.add(field);
		}
		return this.executeQuery(listFields, sql, whereParameters);
	}

	@Override
	public APManaged queryByAPId(String apId, boolean directlyMng, String... fields) {
		// directlyMng is read with ->>, which yields text, so the boolean is bound as the string
		// "true" or "false".
		String sql = " SELECT document FROM DView8_APManaged "
				+ " WHERE document -> 'apId' ?? ? "
				+ " AND document ->> 'directlyMng' = ? ";
		List<String> listFields = new ArrayList<String>();
		for (String field : fields) {
			listFields.add(field);
		}
		List<APManaged> list = this.executeQuery(listFields, sql, apId, String.valueOf(directlyMng));
		// No match gives null. With several matches only the first row is returned, and without
		// ORDER BY which row comes first is not fixed.
		if (list.size() == 0) {
			return null;
		}
		return list.get(0);
	}

	@Override
	public APManaged queryByAPIdOrSwitchId(String switchId, String apId, String... fields) {
		// With both ids empty, no query runs and null is returned. Otherwise an equal condition is
		// added for each id that is given, so passing only apId filters on apId alone.
		if (Utils.isEmpty(switchId) && Utils.isEmpty(apId)) {
			return null;
		}
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		if (!Utils.isEmpty(switchId)) {
			conditionMap.put(new String[] { "switchId", "equal" }, switchId);
		}
		if (!Utils.isEmpty(apId)) {
			conditionMap.put(new String[] { "apId", "equal" }, apId);
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		String whereSql = builder.getWhereClause();
		Object[] whereParameters = builder.getParameters();
		
		String sql = " SELECT document FROM DView8_APManaged " + whereSql;
		
		List<String> listFields = new ArrayList<String>();
		for (String field : fields) {
			listFields.add(field);
		}
		List<APManaged> list = this.executeQuery(listFields, sql, whereParameters);
		
		if (list.size() == 0) {
			return null;
		}
		return list.get(0);
	}

	@Override
	public List<String> queryDirectlyBySwitchId(String switchId) {
		// Only rows whose directlyMng text is 'true' are kept, and only the apId field is
		// requested.
		String sql = " SELECT document FROM DView8_APManaged "
				+ " WHERE document -> 'switchId' ?? ? "
				+ "AND document ->> 'directlyMng' = 'true' ";
		List<String> listFields = new ArrayList<String>();
		listFields.add("apId");
		List<APManaged> list = this.executeQuery(listFields, sql, switchId);
		List<String> listApId = new ArrayList<String>();
		// An empty result gives an empty list rather than null.
		if (!Utils.isEmpty(list)) {
			for (APManaged apManaged : list) {
				listApId.add(apManaged.getApId());
			}
		}
		return listApId;
	}

	@Override
	public List<APManaged> queryDirectlyBySwitchIds(List<String> switchIds, String... fields) {
		Map<String[], Object> conditionMap = new HashMap<String[], Object>();
		// An empty switchIds list adds no switch filter, so the query then covers every row with
		// directlyMng true.
		if (!Utils.isEmpty(switchIds)) {
			conditionMap.put(new String[] { "switchId", "in" }, switchIds);
		}
		// The flag is bound as a Boolean here, where the hand-written queries compare it as text.
		conditionMap.put(new String[] { "directlyMng", "equal" }, true);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		String whereSql = builder.getWhereClause();
		Object[] whereParameters = builder.getParameters();
		
		String sql = " SELECT document FROM DView8_APManaged " + whereSql;
		
		List<String> listFields = new ArrayList<String>();
		for (String field : fields) {
			listFields.add(field);
		}
		
		return this.executeQuery(listFields, sql, whereParameters);
	}

}
