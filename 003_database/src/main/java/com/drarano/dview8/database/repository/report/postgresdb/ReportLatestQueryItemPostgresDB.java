/*
 * Reads, counts, bulk-inserts and deletes latest-query item documents stored as JSON in one of
 * three tables, chosen by a case-insensitive type name: "syslog", "trap" or "wiredTraffic". Each
 * lookup matches rows whose latestQueryReportId holds the given report id, using "??", which the
 * PostgreSQL JDBC driver passes on as the jsonb "?" operator. Deletion first calls the count
 * method and then uses its result twice: to skip the statement when nothing matches, and as the
 * row limit of the delete.
 */
package com.drarano.dview8.database.repository.report.postgresdb;

import com.drarano.dview8.common.model.report.ReportLatestQueryItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.report.ReportLatestQueryItemPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 最新查询条目数据库操作。
 * 
 */
@Component
public  class ReportLatestQueryItemPostgresDB extends DViewPersistencePostgresDB < ReportLatestQueryItem, String> implements ReportLatestQueryItemPersistence {


	@Override
	public void adds(List<ReportLatestQueryItem> reportLatestQueryItems) {
		this.batchInsert(reportLatestQueryItems);
	}
	

	@Override
	public List<ReportLatestQueryItem> queryReportLatestQueryItem(String reportId,String typeName) {
		// "??" reaches the server as jsonb "?", which is true when latestQueryReportId is that
		// string or is an array holding it as an element.
		String condition = " WHERE document ->'latestQueryReportId' ?? ? ";
		
		String sql = "";
		// typeName is compared ignoring case, so "SYSLOG" picks the same table as "syslog".
		if("syslog".equalsIgnoreCase(typeName)) {
			sql += " SELECT document FROM DView8_ReportLatestQuerySyslog " + condition;
		}
		
		if("trap".equalsIgnoreCase(typeName)) {
			sql += " SELECT document FROM DView8_ReportLatestQueryTrap " + condition;
		}
		
		if("wiredTraffic".equalsIgnoreCase(typeName)) {
			sql += " SELECT document FROM DView8_ReportLatestQueryPortTraffic " + condition;
		}
		
		List<ReportLatestQueryItem> resultList = executeQuery(new ArrayList<ReportLatestQueryItem>(), sql,reportId.replace("'", "''"));
		return resultList;
	}

	@Override
	public void removeReportLatestQueryItems(String reportId,String typeName) {
		String condition = " WHERE document ->'latestQueryReportId' ?? ? ";
		// Counting first lets a report with no rows return without opening a connection.
		long count = countReportLatestQueryItem(reportId,typeName);
		if(count<=0) {
			return ;
		}
		
		String tableName = "";
		if("trap".equalsIgnoreCase(typeName)) {
			tableName = "DView8_ReportLatestQueryTrap ";
		}
		if("syslog".equalsIgnoreCase(typeName)) {
			tableName = "DView8_ReportLatestQuerySyslog ";
		}
		if("wiredTraffic".equalsIgnoreCase(typeName)) {
			tableName = "DView8_ReportLatestQueryPortTraffic ";
		}
		
		// The inner select picks the physical row ids (ctid) of up to count matching rows, so at
		// most as many rows as were counted are removed; for example, a count of 3 removes three
		// rows.
		String sql = " DELETE FROM " + tableName + condition + " AND ctid IN ( SELECT ctid FROM " + tableName + condition + " ORDER BY document ->>'latestQueryReportId' LIMIT ? )";
		
		try {
			//获取数据库连接
			try(Connection conn = getPostgresConnectionObj().getConn();
					PreparedStatement statement = conn.prepareStatement(sql); ){
			
				// Parameters 1 and 2 fill the "??" tests and parameter 3 fills the LIMIT, so this order
				// must follow the SQL.
				statement.setString(1, reportId);
				statement.setString(2, reportId);
				statement.setLong(3, count);
				statement.executeUpdate();
			
			}
			
		} catch (SQLException e) {
			// The error is printed and swallowed, so callers get no sign that rows were left in
			// place.
			e.printStackTrace();
		}
	}


	@Override
	public long countReportLatestQueryItem(String reportId,String typeName) {
		String condition = "";
		// An empty report id drops the WHERE clause, so the count covers the whole table of that
		// type.
		if(!Utils.isEmpty(reportId)) {
			condition = " WHERE document ->'latestQueryReportId' ?? ? ";
		}
		
		String sql = "";
		long result = 0;
		if("syslog".equalsIgnoreCase(typeName)) {
			sql += " SELECT count(*) FROM DView8_ReportLatestQuerySyslog " + condition;
		}
		
		if("trap".equalsIgnoreCase(typeName)) {
			sql += " SELECT count(*) FROM DView8_ReportLatestQueryTrap " + condition;
		}
		
		if("wiredTraffic".equalsIgnoreCase(typeName)) {
			sql += " SELECT count(*) FROM DView8_ReportLatestQueryPortTraffic " + condition;
		}
		
		result = count(sql,reportId);
		return result;
	}
	

	
}
