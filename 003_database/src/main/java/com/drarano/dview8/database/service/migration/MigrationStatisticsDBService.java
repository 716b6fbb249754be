/*
 * Tracks migration progress per table name: read all or one, upsert with a long result, stop, and
 * update the status, remark and the total, success and fail counts.
 */
package com.drarano.dview8.database.service.migration;

import com.drarano.dview8.common.model.migration.MigrationStatistics;

import java.util.List;

/**
 * Storage operations for MigrationStatistics records.
 */
public interface MigrationStatisticsDBService {

    List<MigrationStatistics> queryAll();

    MigrationStatistics queryMigrationStatisticsByTableName(String tableName);

    long upsertMgrationStatistics(MigrationStatistics migrationStatistics);

    void stopMigrationStatistics();

    void updateMigrationSum(Integer status, String remark, String tableName, Long totalTableCount, Long successTableCount, Long failTableCount);
}
