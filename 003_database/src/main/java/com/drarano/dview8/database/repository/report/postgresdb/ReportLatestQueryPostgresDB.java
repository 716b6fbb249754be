/*
 * Stores latest-query documents in DView8_ReportLatestQuery and looks them up and deletes them by
 * the same userId and type filter. Each filter is added only for a non-empty argument, as a
 * {field, operator} key whose value SqlConditionBuilder turns into a WHERE clause and its bound
 * parameters. Updates go through the document id rather than through this filter.
 */
package com.drarano.dview8.database.repository.report.postgresdb;

import com.drarano.dview8.common.model.report.ReportLatestQuery;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.report.ReportLatestQueryPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 最新查询数据库
 * 
 */
@Component
public class ReportLatestQueryPostgresDB extends DViewPersistencePostgresDB <ReportLatestQuery, String>
                                              implements ReportLatestQueryPersistence {
	
	
	@Override
	public ReportLatestQuery queryReportLatestQuery(String userId,String typeName) {
		Map<String[], Object> conditions = new HashMap<>();
		
		// Keys are arrays, so each put adds a separate entry; an empty userId or typeName leaves
		// that field unfiltered.
		if(!Utils.isEmpty(userId)) {
			conditions.put(new String[] { "userId", "equal" }, userId);
		}
		if(!Utils.isEmpty(typeName)) {
			conditions.put(new String[] { "type", "equal" }, typeName);
		}
		
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		
		String sql = " SELECT document FROM DView8_ReportLatestQuery " + whereClause ;
		
		List<ReportLatestQuery> resultList = executeQuery(new ArrayList<ReportLatestQuery>(), sql,parameters);
		// No match yields null, and with several matches only the first row the query returns is
		// used.
		if(resultList.size()==0) {
			return null;
		}
		return resultList.get(0);
	}


	@Override
	public void add(ReportLatestQuery reportLatestQuery) {
		this.insert(reportLatestQuery);
	}


	@Override
	public void updateReportCopy(ReportLatestQuery reportLatestQuery) {
		// bean2Map turns the bean into a field map, and updateById writes it to the row with this
		// id, so the id must be set.
		super.updateById(reportLatestQuery.getId(), super.bean2Map(reportLatestQuery));
	}


	@Override
	public void removeReportLatestQuery(String userId, String typeName) {
		Map<String[], Object> conditions = new HashMap<>();
		
		if(!Utils.isEmpty(userId)) {
			conditions.put(new String[] { "userId", "equal" }, userId);
		}
		if(!Utils.isEmpty(typeName)) {
			conditions.put(new String[] { "type", "equal" }, typeName);
		}
		
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		
		// This uses the same filter as the query above, so it removes the row that query would
		// return along with any other row of that user and type.
		this.deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
		
		
	}


	
}
