/*
 * Declares the storage contract for ReportGenerator records. It covers batch create and update,
 * removal by id list or user names, and lookups by id, name, device ids or a query string. Paged
 * listing and its count take a ReportInDto condition, which differs from the ReportGenerator
 * example used by queryAllByReportGenerator.
 */
package com.drarano.dview8.database.service.sflow;

import com.drarano.dview8.common.dto.report.ReportInDto;
import com.drarano.dview8.common.model.report.ReportGenerator;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for ReportGenerator records.
 */
public interface ReportGeneratorDBService {

    void createReportGenerators(List<ReportGenerator> reportGenerators);

    ReportGenerator queryReportGeneratorById(String id);

    /**
     * Takes a ReportGenerator as the example to match, then field names as varargs; with no field
     * names the array is empty.
     */
    List<ReportGenerator> queryAllByReportGenerator(ReportGenerator reportGenerator, String... fields);

    void updateReportGenerators(List<ReportGenerator> reportGenerators);

    void removeReportGenerators(List<String> ids);

    /**
     * Page size comes before page number here, the reverse of
     * DnsMappingDBService.queryDnsMappingByPage, so callers must keep this argument order.
     */
    List<ReportGenerator> queryReportGenerators(ReportInDto condition, Integer pageSize, Integer pageNum, Map<String, String> sorter);

    /**
     * Takes the same ReportInDto condition as queryReportGenerators, with no paging, and returns a
     * Long.
     */
    Long queryCount(ReportInDto condition);

    ReportGenerator queryReportGeneratorByName(String name, String... fields);

    /**
     * Answers with a primitive boolean rather than a record.
     */
    boolean queryByScheduleId(String id);

    void removeMigrationData();

    /**
     * Returns ids only, as strings, for a single query string.
     */
    List<String> queryReportGeneratorIds(String query);

    List<ReportGenerator> queryReportGeneratorsByDeviceIds(List<String> deviceIds, String... fields);

    void removeReportGeneratorsByUserNames(List<String> userNames);

    /**
     * Takes the fields as one String, unlike the String varargs that other methods here use.
     */
    void updateReportGeneratorFields(List<ReportGenerator> reportGenerators, String fields);
}
