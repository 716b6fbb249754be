/*
 * Declares storage for ReportItem records: list inserts, lookup and removal keyed by report id
 * together with report type, a call that retains a given number of items, and removal of migration
 * data.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.model.report.ReportItem;

import java.util.List;

/**
 * Storage of ReportItem documents.
 */
public interface ReportItemPersistence {

	void adds(List<ReportItem> reportItems);

	List<ReportItem> queryReportItemByReportId(String reportId, String reportType);

	void removeReportItems(List<String> reportIds, String reportType);

	void retainReportItems(int numberToRetain);

	void removeMigrationData();
}
