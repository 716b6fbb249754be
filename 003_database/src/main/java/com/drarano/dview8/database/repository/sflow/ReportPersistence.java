/*
 * Declares storage for Report records. Reports are created, updated and removed in lists, and
 * removed by generator ids or by user names. Lookups go by id, by name or by generator id, plus a
 * full listing. Other calls count reports per creator or per generator ids, update expired
 * reports, read selected fields, and remove migration data.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.model.report.Report;

import java.util.List;

/**
 * Storage of Report documents.
 */
public interface ReportPersistence {

	void createReports(List<Report> reports);

	List<Report> queryAllReportById(String generatorId);

	List<Report> queryAllReports();

	void removeReport(List<String> reportIds);

	Report queryReportById(String reportId);

	void removeReportsByGeneratorId(List<String> generatorIds);

	Report queryReportByName(String reportName);

	void updateReports(List<Report> reports);

	void removeMigrationData();

	long queryCountReportFile(String creator);

	void updateExpiredReport(String creator, int maxAmount);

	/**
	 * selectedFields is a plain array here, not varargs, so callers must build and pass an array.
	 * queryExpiredReport takes its fields as varargs instead.
	 */
	List<Report> queryAllReportParamById(List<String> generatorIds, String[] selectedFields);

	long queryAllReportCountByIds(List<String> generatorIds, String creator);

	void removeReportsByUserNames(List<String> users);

	List<Report> queryExpiredReport(boolean isExpired, String... selectedFields);
}
