/*
 * Declares ReportLatestQuery storage without the shared repository, keyed by a user id and type
 * name pair for lookup and removal, plus a single add and an update.
 */
package com.drarano.dview8.database.repository.report;

import com.drarano.dview8.common.model.report.ReportLatestQuery;

/**
 * Storage of ReportLatestQuery documents.
 */
public interface ReportLatestQueryPersistence {

	ReportLatestQuery queryReportLatestQuery(String userId, String typeName);

	void add(ReportLatestQuery reportLatestQuery);

	void updateReportCopy(ReportLatestQuery reportLatestQuery);

	void removeReportLatestQuery(String userId, String typeName);
}
