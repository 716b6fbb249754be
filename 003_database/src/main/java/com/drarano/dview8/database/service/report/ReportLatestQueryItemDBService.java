/*
 * Declares lookup, batch add, removal and counting of ReportLatestQueryItem records, each call
 * keyed by a user name and a report name except the batch add.
 */
package com.drarano.dview8.database.service.report;

import com.drarano.dview8.common.model.report.ReportLatestQueryItem;

import java.util.List;

/**
 * Storage operations for ReportLatestQueryItem records.
 */
public interface ReportLatestQueryItemDBService {

	List<ReportLatestQueryItem> queryReportLatestQueryItem(String userName, String reportName);

	void adds(List<ReportLatestQueryItem> items);

	void removeReportLatestQueryItems(String userName, String reportName);

	long countReportLatestQueryItem(String userName, String reportName);
}
