/*
 * Stores DiscoverHistory documents in the DView8_Network_Discover_History table through the
 * inherited PostgreSQL base class. Id-based writes go straight to base methods. The lookups build
 * SELECTs over the JSON document column and map the rows back with executeQuery. The network
 * lookup gets its condition and parameters from SqlConditionBuilder, while the user lookup and the
 * bulk removal use hand-written conditions.
 */
package com.drarano.dview8.database.repository.history.implPostgresdb;

import com.drarano.dview8.common.model.history.DiscoverHistory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.history.DeviceDiscoverHistoryPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DeviceDiscoverHistoryPostgresDB extends DViewPersistencePostgresDB<DiscoverHistory, String> implements DeviceDiscoverHistoryPersistence {

	@Override
	public void insertOne(DiscoverHistory entity) {
		super.insert(entity);
	}

	@Override
	public void deleteOneById(String id) {
		super.deleteById(id);
	}

	@Override
	public void updateOneById(String id, DiscoverHistory data) {
		// bean2Map turns the entity into a field map, and updateById applies that map to the row
		// with this id.
		super.updateById(id, super.bean2Map(data));
	}

	@Override
	public DiscoverHistory selectByNetworkId(String id) {
		Map<String[], Object> criteria = new HashMap<>();
		criteria.put(new String[]{"networkId", "equal"}, id);
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(criteria);
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		String sql = " SELECT document FROM DView8_Network_Discover_History " + whereClause;
		// The query has no ORDER BY, so when several rows share the networkId it does not fix
		// which one comes first; an empty result returns null.
		List<DiscoverHistory> queryResult = executeQuery(new ArrayList<>(), sql, parameters);
		if (!Utils.isEmpty(queryResult)) {
			return queryResult.get(0);
		}
		return null;
	}

	@Override
	public List<DiscoverHistory> selectByUserId(String userId) {
		// In PostgreSQL's JDBC driver, ?? is sent as PostgreSQL's ? operator, which is true when
		// the array element equals the bound userId. The status is compared as text, so '10'
		// passes and '-1' does not.
		String whereClause = " WHERE  document ->> 'status' > '0' AND userIds ?? ? ";
		Map<String, String> sortSetting = new HashMap<>();
		sortSetting.put("createTime", "DESC");
		String sortRule = sqlSortString(sortSetting, null, null);
		// The join yields one row per array element, so a document that lists the same userId
		// twice is returned twice.
		String sql = " SELECT document FROM DView8_Network_Discover_History , jsonb_array_elements(document -> 'userIds') userIds" + whereClause + sortRule;
		List<DiscoverHistory> queryResult = executeQuery(new ArrayList<>(), sql, userId);
		return queryResult;
	}

	@Override
	public void updates(List<DiscoverHistory> dataList) {
		super.batchUpdateById(dataList);
	}

	@Override
	public void removeMigrationData() {
		// ~* matches the networkId text case-insensitively. Each matching record is then deleted
		// by its id, with one delete per record.
		String sql = " SELECT document FROM DView8_Network_Discover_History  WHERE document ->> 'networkId' ~* '^000000-.*?-000000$'";
		List<DiscoverHistory> result = executeQuery(new ArrayList<>(), sql);
		for (DiscoverHistory dis : result) {
			super.deleteById(dis.getId());
		}
	}
}
