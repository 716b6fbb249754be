/*
 * Declares storage for ReportGenerator records. Generators are created and updated in lists, and
 * removed by ids or by user names. Lookups go by id, by name, by a sample generator, by device
 * ids, by schedule id or by a Date for recurrent runs. The contract also covers a paged search
 * with its count, a single-field update over a list, an update by ids, and removal of migration
 * data.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.dto.report.ReportInDto;
import com.drarano.dview8.common.model.report.ReportGenerator;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of ReportGenerator documents.
 */
public interface ReportGeneratorPersistence {

	/**
	 * Pairs with queryCount, which takes the same ReportInDto, so one page set by offset and
	 * limit, and its total, come from one filter.
	 */
	List<ReportGenerator> queryReportGeneratorsByPage(ReportInDto reportInDto, Integer offset, Integer limit, Map<String, String> sort);

	void removeReportGenerators(List<String> generatorIds);

	ReportGenerator queryReportGeneratorById(String generatorId);

	void createReportGenerators(List<ReportGenerator> reportGenerators);

	/**
	 * columns is varargs and can be left out at the call site.
	 */
	List<ReportGenerator> queryAllByReportGenerator(ReportGenerator reportGenerator, String... columns);

	void updateReportGenerators(List<ReportGenerator> reportGenerator);

	Long queryCount(ReportInDto reportInDto);

	ReportGenerator queryReportGeneratorByName(String reportName, String... columns);

	/**
	 * Returns a primitive boolean, so callers never get null from it.
	 */
	boolean queryByScheduleId(String scheduleId);

	void removeMigrationData();

	List<String> queryReportGeneratorIds(String username);

	List<ReportGenerator> queryReportGeneratorsByDeviceIds(List<String> deviceIds, String... columns);

	void removeReportGeneratorsByUserNames(List<String> userNames);

	void updateReportGeneratorFields(List<ReportGenerator> reportGenerators, String field);

	void updateReportGeneratorsByIds(List<String> ids);

	/**
	 * Takes a Date and optional varargs columns.
	 */
	List<ReportGenerator> queryRecurrentReports(Date nextExecuteTime, String... columns);
}
