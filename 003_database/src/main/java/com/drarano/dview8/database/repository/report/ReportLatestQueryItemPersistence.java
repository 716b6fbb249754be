/*
 * Declares ReportLatestQueryItem storage without the shared repository. Every lookup, removal and
 * count is keyed by the same pair of report id and type name, and the only write is a void bulk
 * add.
 */
package com.drarano.dview8.database.repository.report;

import com.drarano.dview8.common.model.report.ReportLatestQueryItem;

import java.util.List;

/**
 * Storage of ReportLatestQueryItem documents.
 */
public interface ReportLatestQueryItemPersistence {

	void adds(List<ReportLatestQueryItem> reportLatestQueryItems);

	List<ReportLatestQueryItem> queryReportLatestQueryItem(String reportId, String typeName);

	void removeReportLatestQueryItems(String reportId, String typeName);

	long countReportLatestQueryItem(String reportId, String typeName);
}
