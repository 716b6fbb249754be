/*
 * Declares the storage contract for Report records. It covers batch create and update, lookups by
 * id, generator id or name, and removal by id list, generator ids or user names. It also covers
 * report-file counting and expiry handling keyed by a uuid, and per-generator expiry keyed by a
 * level.
 */
package com.drarano.dview8.database.service.sflow;

import com.drarano.dview8.common.model.report.Report;

import java.util.List;

/**
 * Storage operations for Report records.
 */
public interface ReportDBService {

    void createReports(List<Report> reports);

    List<Report> queryAllReportById(String id);

    List<Report> queryAllReports();

    void removeReport(List<String> ids);

    Report queryReportById(String id);

    void removeReportsByGeneratorId(List<String> generatorIds);

    Report queryReportByName(String userName);

    void updateReports(List<Report> reports);

    void removeMigrationData();

    /**
     * Returns a primitive long, so there is no null result to check.
     */
    long queryCountReportFile(String uuid);

    void updateExpiredReport(String uuid, int size);

    /**
     * Generator ids come first, then field names as varargs; with no field names the array is
     * empty.
     */
    List<Report> queryAllReportParamById(List<String> generatorIds, String... fields);

    /**
     * Takes the same generator-id list as queryAllReportParamById plus a condition string, and
     * returns the count as a primitive long.
     */
    long queryAllReportCountByIds(List<String> generatorIds, String condition);

    /**
     * The level is a boxed Integer, so null is allowed by the signature.
     */
    void handleUserExpiredReport(String generatorId, Integer level);

    void removeReportsByUserNames(List<String> userNames);
}
