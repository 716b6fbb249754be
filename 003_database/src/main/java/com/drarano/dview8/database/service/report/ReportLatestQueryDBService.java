/*
 * Declares lookup, add, update and removal of a ReportLatestQuery record identified by a user name
 * and a report name.
 */
package com.drarano.dview8.database.service.report;

import com.drarano.dview8.common.model.report.ReportLatestQuery;

/**
 * Storage operations for ReportLatestQuery records.
 */
public interface ReportLatestQueryDBService {

	ReportLatestQuery queryReportLatestQuery(String userName, String reportName);

	void add(ReportLatestQuery reportInfo);

	void updateReportCopy(ReportLatestQuery reportInfo);

	void removeReportLatestQuery(String userName, String reportName);
}
