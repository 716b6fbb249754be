/*
 * Declares the storage contract for ReportItem records. Items are read and built per report id and
 * report type; building takes a fastjson JSONArray of data and the GeneratorDevice list. Removal
 * is by device ids within one report, and retention is by a number of days.
 */
package com.drarano.dview8.database.service.sflow;

import com.alibaba.fastjson.JSONArray;
import com.drarano.dview8.common.model.report.GeneratorDevice;
import com.drarano.dview8.common.model.report.ReportItem;

import java.util.List;

/**
 * Storage operations for ReportItem records.
 */
public interface ReportItemDBService {

	List<ReportItem> queryReportItemByReportId(String reportId, String reportType);

	void buildReportItem(String reportId, String reportType, JSONArray data, List<GeneratorDevice> generatorDevices);

	void removeReportItems(List<String> deviceIds, String reportId);

	/**
	 * retainDays is a primitive int, so callers must pass a value and cannot pass null.
	 */
	void retainReportItems(int retainDays);

	void removeMigrationData();
}
