/*
 * Persists Report objects as JSON documents in DView8_Report. Filters are built with
 * SqlConditionBuilder and run through the inherited executeQuery, count and deleteByCondition
 * helpers, plus batch insert and update. Several lookups add no condition when their argument is
 * null or empty, which widens the query instead of failing. updateExpiredReport ties this class to
 * ReportItemPostgresDB and ReportGeneratorPersistence: it marks a creator's reports beyond a limit
 * as expired, updates their generators, then deletes their item rows by type.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.drarano.dview8.common.model.report.Report;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.ReportGeneratorPersistence;
import com.drarano.dview8.database.repository.sflow.ReportPersistence;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReportPostgresDB extends
		DViewPersistencePostgresDB<Report, String> implements ReportPersistence {

	/**
	 * Used only by updateExpiredReport, to delete the item rows of reports that have just expired,
	 * one call per report type.
	 */
	@Autowired
	private ReportItemPostgresDB reportItemPostgresDB;

	/**
	 * Receives the generator ids of reports that updateExpiredReport has just marked as expired.
	 */
	@Autowired
	private ReportGeneratorPersistence reportGeneratorPersistence;

	@Override
	public void createReports(List<Report> reports) {
		super.batchInsert(reports);
	}

	@Override
	public List<Report> queryAllReportById(String generatorId) {
		Map<String[], Object> params = new HashMap<>();
		// With a null generatorId no condition is added, so the query is not narrowed by
		// generator.
		if (generatorId != null) {
			params.put(new String[] { "generatorId", "equal" }, generatorId);
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] paramValues = sqlConditionBuilder.getParameters();
		String sql = " SELECT document FROM DView8_Report " + sqlWhere
				+ " ORDER By document->> 'generateTime' DESC ";
		List<String> selectField = new ArrayList<>();
		return executeQuery(selectField, sql, paramValues);
	}

	@Override
	public List<Report> queryAllReports() {
		return super.selectAll();
	}

	@Override
	public void removeReport(List<String> reportIds) {
		super.deleteAll(reportIds);
	}

	@Override
	public Report queryReportById(String reportId) {
		Map<String[], Object> params = new HashMap<>();
		if (!Utils.isEmpty(reportId)) {
			params.put(new String[] { "reportId", "equal" }, reportId);
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] paramValues = sqlConditionBuilder.getParameters();
		String sql = " SELECT document FROM DView8_Report " + sqlWhere;
		List<String> selectField = new ArrayList<>();

		List<Report> result = executeQuery(selectField, sql, paramValues);
		// null means no match; with several matches the first row is returned, and there is no
		// ORDER BY to decide which one that is.
		if (result.size() == 0) {
			return null;
		}

		return result.get(0);
	}

	@Override
	public void removeReportsByGeneratorId(List<String> generatorIds) {
		Map<String[], Object> params = new HashMap<>();
		// A null list adds no generatorId condition, so the delete is not limited to any
		// generator.
		if (generatorIds != null) {
			params.put(new String[] { "generatorId", "in" }, generatorIds);
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		deleteByCondition(sqlConditionBuilder.getWhereClause(),
				sqlConditionBuilder.getParameters());
	}

	@Override
	public Report queryReportByName(String reportName) {
		Map<String[], Object> params = new HashMap<>();
		if (reportName != null) {
			params.put(new String[] { "reportName", "equal" }, reportName);
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] paramValues = sqlConditionBuilder.getParameters();
		String sql = " SELECT document FROM DView8_Report " + sqlWhere;
		List<String> selectField = new ArrayList<>();

		List<Report> result = executeQuery(selectField, sql, paramValues);
		if (result.size() == 0) {
			return null;
		}

		return result.get(0);
	}

	@Override
	public void updateReports(List<Report> reports) {
		super.batchUpdateById(reports);
	}

	@Override
	public void removeMigrationData() {
		// ~* is PostgreSQL's case-insensitive regex match; the pattern is a literal, so the
		// two-argument executeQuery is used with no bound parameters.
		String sql = " SELECT document FROM DView8_Report "
				+ " WHERE document ->> 'generatorId' ~* "
				+ "'^000000-.*?-000000$'";
		List<String> selectField = new ArrayList<>();
		List<Report> reports = executeQuery(selectField, sql);
		// Matching reports are deleted one at a time by reportId; their item rows in the report
		// item tables are not touched here.
		for (Report report : reports) {
			super.deleteById(report.getReportId());
		}
	}

	@Override
	public long queryCountReportFile(String creator) {
		Map<String[], Object> params = new HashMap<>();
		// creator is added even when null, and isExpired is bound as a boolean parameter, so this
		// counts the creator's reports that are not expired.
		params.put(new String[] { "creator", "equal" }, creator);
		params.put(new String[] { "isExpired", "equal" }, false);

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] paramValues = sqlConditionBuilder.getParameters();
		String sql = " SELECT count(*) FROM DView8_Report " + sqlWhere;
		return count(sql, paramValues);
	}

	@Override
	public void updateExpiredReport(String creator, int maxAmount) {
		Map<String[], Object> params = new HashMap<>();
		params.put(new String[] { "creator", "equal" }, creator);
		params.put(new String[] { "isExpired", "equal" }, false);

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] paramValues = sqlConditionBuilder.getParameters();
		// Newest first, then OFFSET skips the newest maxAmount, so every report after them is
		// returned. For example, with maxAmount 10 and 13 active reports, the 3 oldest by
		// generateTime are returned and marked expired.
		String sql = " SELECT document FROM DView8_Report " + sqlWhere
				+ " ORDER BY document ->> 'generateTime' DESC " + " OFFSET "
				+ maxAmount;
		List<String> selectField = new ArrayList<>();
		List<Report> reports = executeQuery(selectField, sql, paramValues);
		List<String> trapIds = Lists.newArrayList();
		List<String> syslogIds = Lists.newArrayList();
		List<String> wiredTrafficIds = Lists.newArrayList();
		List<String> generatorIds = Lists.newArrayList();
		for (Report report : reports) {
			String reportId = report.getReportId();
			// generatorIds can hold the same id several times when reports share a generator.
			generatorIds.add(report.getGeneratorId());
			report.setIsExpired(true);
			// reportDatas is cleared before the write-back, so expired reports are stored without
			// their data.
			report.setReportDatas(null);
			String type = report.getType();
			if ("trap".equalsIgnoreCase(type)) {
				trapIds.add(reportId);
			}
			if ("syslog".equalsIgnoreCase(type)) {
				syslogIds.add(reportId);
			}
			if ("wiredTraffic".equalsIgnoreCase(type)) {
				wiredTrafficIds.add(reportId);
			}
		}
		// Reports are updated first, then their generators, then the item rows are deleted per
		// type.
		updateReports(reports);

		reportGeneratorPersistence.updateReportGeneratorsByIds(generatorIds);

		// Reports whose type matches none of the three names are still marked expired, but no item
		// rows are deleted for them.
		if (!Utils.isEmpty(trapIds)) {
			reportItemPostgresDB.removeReportItems(trapIds, "trap");
		}
		if (!Utils.isEmpty(syslogIds)) {
			reportItemPostgresDB.removeReportItems(syslogIds, "syslog");
		}
		if (!Utils.isEmpty(wiredTrafficIds)) {
			reportItemPostgresDB.removeReportItems(wiredTrafficIds,
					"wiredTraffic");
		}
	}

	@Override
	public List<Report> queryAllReportParamById(List<String> generatorIds,
			String[] selectedFields) {
		Map<String[], Object> params = new HashMap<>();
		// generatorIds is passed as given, with no null check here, unlike queryAllReportById.
		params.put(new String[] { "generatorId", "in" }, generatorIds);
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] paramValues = sqlConditionBuilder.getParameters();
		String sql = " SELECT document FROM DView8_Report " + sqlWhere;
		List<String> selectField = new ArrayList<>();
		// selectedFields must not be null; the for-each loop would throw a NullPointerException.
		for (String field : selectedFields) {
			selectField.add(field);
		}
		return executeQuery(selectField, sql, paramValues);
	}

	@Override
	public long queryAllReportCountByIds(List<String> generatorIds, String creator) {
		Map<String[], Object> params = new HashMap<>();
		// The creator filter is optional, while isExpired false and the generatorId list are
		// always applied, so this counts active reports of those generators.
		if (!Utils.isEmpty(creator)) {
			params.put(new String[] { "creator", "equal" }, creator);
		}
		params.put(new String[] { "isExpired", "equal" }, false);
		params.put(new String[] { "generatorId", "in" }, generatorIds);
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] paramValues = sqlConditionBuilder.getParameters();
		String sql = " SELECT count(*) FROM DView8_Report " + sqlWhere;
		return count(sql, paramValues);
	}

	@Override
	public void removeReportsByUserNames(List<String> users) {
		Map<String[], Object> params = new HashMap<>();
		// An empty user list adds no creator condition, so the delete is not limited to any
		// creator.
		if (!Utils.isEmpty(users)) {
			params.put(new String[] { "creator", "in" }, users);
		}
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		deleteByCondition(sqlConditionBuilder.getWhereClause(),
				sqlConditionBuilder.getParameters());

	}

	@Override
	public List<Report> queryExpiredReport(boolean isExpired,
			String... selectedFields) {
		Map<String[], Object> params = new HashMap<>();
		// Pass true to list expired reports and false for active ones; calling with no field names
		// gives an empty array and an empty selectField list.
		params.put(new String[] { "isExpired", "equal" }, isExpired);
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(params);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] paramValues = sqlConditionBuilder.getParameters();
		List<String> selectField = new ArrayList<>();
		for (String field : selectedFields) {
			selectField.add(field);
		}
		String sql = " SELECT document FROM DView8_Report " + sqlWhere;
		return executeQuery(selectField, sql, paramValues);
	}

}
