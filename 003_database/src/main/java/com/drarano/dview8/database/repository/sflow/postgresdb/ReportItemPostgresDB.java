/*
 * Stores report items as JSON documents in one of three tables chosen by report type, read back
 * with Gson. Reads and deletes build a parameterized WHERE clause with SqlConditionBuilder and
 * bind its parameter array in order into a JDBC PreparedStatement, on a connection from the
 * inherited getPostgresConnectionObj. A delete counts matching rows first through countRows and
 * runs the DELETE only when that count is positive. removeMigrationData goes through the same
 * delete path, passing a null id list so the id regex condition is used instead of the report ids.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.drarano.dview8.common.model.report.ReportItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.ReportItemPersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ReportItemPostgresDB extends
		DViewPersistencePostgresDB<ReportItem, String> implements ReportItemPersistence {

	@Override
	public void adds(List<ReportItem> reportItems) {
		// Delegates to the inherited batchInsert; unlike the reads and deletes below, no table is
		// chosen here by report type.
		super.batchInsert(reportItems);
	}

	@Override
	public List<ReportItem> queryReportItemByReportId(String reportId,
			String reportType) {
		// The key is a field name and operator pair held in an array, and arrays hash by identity,
		// so every put adds its own condition.
		Map<String[], Object> params = new HashMap<>();
		params.put(new String[] { "reportId", "equal" }, reportId);
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		// These values are bound by position below, starting at index 1, so their order must match
		// the placeholders in sqlWhere.
		Object[] paramValues = sqlConditionBuilder.getParameters();
		// Type names are matched ignoring case, so "SYSLOG" and "syslog" both select
		// DView8_ReportSyslog.
		String reportItemTableName = "";
		// pick the item table that matches the report type
		if ("syslog".equalsIgnoreCase(reportType)) {
			reportItemTableName = "DView8_ReportSyslog";
		}
		if ("trap".equalsIgnoreCase(reportType)) {
			reportItemTableName = "DView8_ReportTrap";
		}
		if ("wiredTraffic".equalsIgnoreCase(reportType)) {
			reportItemTableName = "DView8_ReportPortTraffic";
		}
		String sql = " SELECT document FROM " + reportItemTableName + sqlWhere;
		List<ReportItem> result = new ArrayList<>();
		try (Connection conn = getPostgresConnectionObj().getConn();
				PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < paramValues.length; i++) {
				stmt.setObject(i + 1, paramValues[i]);
			}
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				// Each row holds one whole item as JSON in the document column.
				String reportItemJson = rs.getString(1);
				result.add(new Gson().fromJson(reportItemJson.toString(),
						ReportItem.class));
			}
		} catch (SQLException e) {
			// The exception is printed and the rows read before the failure are still returned, so
			// callers can get a partial or empty list.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void removeReportItems(List<String> reportIds,
			String reportType) {
		Map<String[], Object> params = new HashMap<>();
		// When Utils.isEmpty reports no ids, the filter becomes a regex on id; removeMigrationData
		// depends on this by passing null.
		if (!Utils.isEmpty(reportIds)) {
			params.put(new String[] { "reportId", "in" }, reportIds);
		} else {
			params.put(new String[] { "id", "regex" }, "^000000-.*?-000000$");
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] paramValues = sqlConditionBuilder.getParameters();
		// Count first. Zero matching rows, an unknown type, or a failed count (countRows returns
		// 0) ends the call before any delete.
		long countReport = 0;
		if ("syslog".equalsIgnoreCase(reportType)) {
			countReport = countRows("DView8_ReportSyslog", sqlWhere, paramValues);
		}
		if ("trap".equalsIgnoreCase(reportType)) {
			countReport = countRows("DView8_ReportTrap", sqlWhere, paramValues);
		}
		if ("wiredTraffic".equalsIgnoreCase(reportType)) {
			countReport = countRows("DView8_ReportPortTraffic", sqlWhere, paramValues);
		}
		if(countReport <= 0){
			return;
		}
		// The count and the DELETE share sqlWhere and paramValues, so both filter rows the same
		// way, but each runs on its own connection.
		String sql = "";
		if ("trap".equalsIgnoreCase(reportType)) {
			sql = "DELETE FROM DView8_ReportTrap " + sqlWhere;
		}
		if ("syslog".equalsIgnoreCase(reportType)) {
			sql = "DELETE FROM DView8_ReportSyslog " + sqlWhere;
		}
		if ("wiredTraffic".equalsIgnoreCase(reportType)) {
			sql = "DELETE FROM DView8_ReportPortTraffic " + sqlWhere;
		}
		if (!sql.isEmpty()) {
			try (Connection conn = getPostgresConnectionObj().getConn();
					PreparedStatement stmt = conn.prepareStatement(sql)) {
				for (int i = 0; i < paramValues.length; i++) {
					stmt.setObject(i + 1, paramValues[i]);
				}
				// The affected row count is discarded, and an SQLException is dropped without any
				// trace.
				stmt.executeUpdate();
			} catch (SQLException e) {}
		}
	}

	@Override
	public void retainReportItems(int numberToRetain) {
		// Each table is trimmed on its own with the same numberToRetain; how rows are chosen is
		// defined by the inherited deleteAndNumberToRetain.
		super.deleteAndNumberToRetain("DView8_ReportTrap", numberToRetain);
		super.deleteAndNumberToRetain(
				"DView8_ReportSyslog", numberToRetain);
		super.deleteAndNumberToRetain(
				"DView8_ReportPortTraffic", numberToRetain);
	}

	@Override
	public void removeMigrationData() {
		// The trap table is not cleared here; only syslog and wiredTraffic items matching the id
		// regex are removed.
		removeReportItems(null, "syslog");
		removeReportItems(null, "wiredTraffic");
	}
	
	/**
	 * Returns the COUNT(*) value from the result row, or 0 when no row is read or the query
	 * throws.
	 */
	private long countRows(String tableName, String sqlWhere, Object[] paramValues) {
        long countReport = 0;
        String sql = "SELECT COUNT(*) FROM " + tableName + sqlWhere;
        try (Connection conn = getPostgresConnectionObj().getConn();
                PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < paramValues.length; i++) {
                stmt.setObject(i + 1, paramValues[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    countReport = rs.getLong(1);
                }
            }
        } catch (SQLException e) {}
        return countReport;
    }

}
