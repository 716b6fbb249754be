/*
 * Spring service for the item rows that belong to a user's latest query of a report. Every method
 * forwards its arguments unchanged to ReportLatestQueryItemPersistence and returns that call's
 * result directly. The query, remove and count methods select by the same user name and report
 * name pair, while adds writes a whole list in one call.
 */
package com.drarano.dview8.database.service.report.impl;

import com.drarano.dview8.common.model.report.ReportLatestQueryItem;
import com.drarano.dview8.database.repository.report.ReportLatestQueryItemPersistence;
import com.drarano.dview8.database.service.report.ReportLatestQueryItemDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportLatestQueryItemDBServiceImpl implements ReportLatestQueryItemDBService {
	
	@Autowired
	private ReportLatestQueryItemPersistence reportLatestQueryItemPersistence;

	@Override
	public List<ReportLatestQueryItem> queryReportLatestQueryItem(String userName,String reportName){
		return reportLatestQueryItemPersistence.queryReportLatestQueryItem(userName, reportName);
	}

	@Override
	public void adds(List<ReportLatestQueryItem> items) {
		reportLatestQueryItemPersistence.adds(items);
	}

	@Override
	public void removeReportLatestQueryItems(String userName, String reportName) {
		reportLatestQueryItemPersistence.removeReportLatestQueryItems(userName, reportName);
	}

	
	@Override
	public long countReportLatestQueryItem(String userName, String reportName) {
		return reportLatestQueryItemPersistence.countReportLatestQueryItem(userName, reportName);
	}

}
