/*
 * Spring service that passes each saved latest-query operation, keyed by user name and report
 * name, straight to ReportLatestQueryPersistence. It adds no checks, caching or transformation of
 * its own, so every result, including any null, is whatever the persistence call returns.
 */
package com.drarano.dview8.database.service.report.impl;

import com.drarano.dview8.common.model.report.ReportLatestQuery;
import com.drarano.dview8.database.repository.report.ReportLatestQueryPersistence;
import com.drarano.dview8.database.service.report.ReportLatestQueryDBService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportLatestQueryDBServiceImpl implements ReportLatestQueryDBService {
	
	@Autowired
	private ReportLatestQueryPersistence reportLatestQueryPersistence;

	/**
	 * The result comes back exactly as the persistence layer gives it; no default is put in its
	 * place when nothing is stored.
	 */
	@Override
	public ReportLatestQuery queryReportLatestQuery(String userName, String reportName) {
		return reportLatestQueryPersistence.queryReportLatestQuery(userName,reportName);
	}

	@Override
	public void add(ReportLatestQuery reportInfo) {
		reportLatestQueryPersistence.add(reportInfo);
	}
	
	@Override
	public void updateReportCopy(ReportLatestQuery reportInfo) {
		reportLatestQueryPersistence.updateReportCopy(reportInfo);
	}

	@Override
	public void removeReportLatestQuery(String userName, String reportName) {
		reportLatestQueryPersistence.removeReportLatestQuery(userName, reportName);
	}

}
